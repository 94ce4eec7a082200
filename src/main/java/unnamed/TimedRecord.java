package unnamed;

import java.nio.ByteBuffer;
import java.util.GregorianCalendar;

/**
 * Tracks an expiry time persistently in the GameState.
 */
public class TimedRecord extends PersistentComponent {
	/**
	 * Looks the record up under the same id 512 its constructor passes; callers check the result
	 * for null.
	 */
	public static TimedRecord getInstance() {
		return (TimedRecord)GameStateManager.instance.findItem(512);
	}

	public GregorianCalendar expiry=new GregorianCalendar();

	public TimedRecord() {
		super(512);
		// An expiry of 0 means the record is never fresh until a future time is set.
		expiry.setTimeInMillis(0);
	}

	public final boolean isFresh() {
		// returns true if still within the expiration date
		if (expiry.getTimeInMillis()>System.currentTimeMillis()) return true;
		else {
			// reset the expired time and save the state
			expiry.setTimeInMillis(0);
			// Every call after expiry resets and saves again.
			expire();
			return false;
		}
	}

	protected final void expire() {
		GameStateManager.save();
		final GameManager gameManager=GameManager.instance;
	}

	@Override
	public final boolean save(ByteBuffer so) {
		if (!super.save(so)) return false;
		// save and load must handle the same long after the base data, in the same order.
		so.putLong(expiry.getTimeInMillis());
		return true;
	}

	@Override
	public final boolean load(ByteBuffer so) {
		if (!super.load(so)) return false;
		expiry.setTimeInMillis(so.getLong());
		return true;
	}
}

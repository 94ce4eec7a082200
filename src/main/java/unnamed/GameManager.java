package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import eu.bl.common.base.AdHandler;
import eu.bl.common.base.BaseActivity;
import eu.bl.common.base.BaseApplication;

import java.nio.ByteBuffer;

/**
 * Scores by state index (0 rating, 1 best rating, 2 puzzle stars, 3 zen points), their leaderboards
 * and achievements, and the messages of the sign-in helper. The scores are saved by GameStateManager
 * under id 1024.
 */
public class GameManager extends PersistentComponent {
	public static GameManager instance;

	public static final class Rating {
		int value;

		public int getValue() {
			return value;
		}
	}

	public final Rating[] ratings=new Rating[4];
	public final GoogleGamesHelper googleHelper;
	// leaderboard ids indexed by state index
	protected final String[] leaderboards;
	protected Toast toast;

	public GameManager() {
		super(1024);
		for (int i=0;i<ratings.length;i++) ratings[i]=new Rating();
		leaderboards=BaseApplication.instance.getResources().getStringArray(GameResourceIds.social_scores);
		googleHelper=new GoogleGamesHelper();
		GameStateManager.instance.items.add(this);
	}

	/**
	 * Sets the score of a state index and submits it to that index's leaderboard, tagged with the
	 * board.
	 */
	public void setRating(int index,int value,int level) {
		ratings[index].value=value;
		googleHelper.submitScore(leaderboards[index],value,String.valueOf(level));
	}

	public void persist() {
		GameStateManager.save();
	}

	public void refreshPanel() {
		// the application refreshes the current activity
		BaseApplication.instance.applySettings();
	}

	public void onGameEnded() {
		final AdHandler ads=BaseApplication.instance.getAdHandler();
		if (ads!=null) ads.requestInterstitial(0);
	}

	public void pause() {
		if (toast!=null) toast.cancel();
	}

	public void refreshButtons(BaseActivity activity) {
		googleHelper.refreshButton(activity);
	}

	public BaseActivity resolveActivity(BaseActivity activity) {
		return activity.isFinishing() ? null : activity;
	}

	/**
	 * Shows the title and the text (when not null) for duration (a Toast length); replace cancels
	 * the message still showing.
	 */
	public void showToast(String title,String text,Bitmap icon,ToastStyle style,int duration,boolean replace) {
		if (replace && toast!=null) toast.cancel();
		toast=Toast.makeText(BaseApplication.instance,text==null ? title : title+"\n"+text,duration);
		toast.show();
	}

	/**
	 * Opens the leaderboard of a state index (the full list for -1) or the achievements.
	 */
	public void openAction(View v,int buttonId,int stateIndex,int window) {
		GoogleGamesHelper.onClick(v,buttonId,stateIndex<0 ? null : leaderboards[stateIndex],window);
	}

	public void startGame(View v,int action,int mode,int flags) {
		final Context ctx=v.getContext();
		final Intent intent=new Intent(ctx,BaseApplication.instance.gameActivityClass);
		intent.putExtra("eu.bl.default",mode);
		ctx.startActivity(intent.addFlags(flags));
	}

	public void incrementAchievement(String id,int count) {
		googleHelper.incrementAchievement(id,count);
	}

	public void unlockAchievement(String id) {
		googleHelper.unlockAchievement(id);
	}

	@Override
	public boolean save(ByteBuffer out) {
		if (!super.save(out)) return false;
		out.putInt(ratings.length);
		for (int i=0;i<ratings.length;i++) out.putInt(ratings[i].value);
		return true;
	}

	@Override
	public boolean load(ByteBuffer in) {
		if (!super.load(in)) return false;
		for (int i=0,l=Math.min(in.getInt(),ratings.length);i<l;i++) ratings[i].value=in.getInt();
		return true;
	}
}

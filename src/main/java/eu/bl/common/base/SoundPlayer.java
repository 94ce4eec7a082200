package eu.bl.common.base;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Sounds by id: an activity's own (init, load, onEvent) and, through the static play, those
 * registered for the whole application with SoundRegistry.
 */
public class SoundPlayer implements ActivityListener {
	/** The sound setting. */
	public static boolean enabled = true;
	protected SoundPool pool;
	protected final SparseIntArray samples = new SparseIntArray();

	public static void play(int id) {
		if (SoundRegistry.player != null) SoundRegistry.player.onEvent(id);
	}

	public void init() {
		pool = new SoundPool.Builder().setMaxStreams(4)
			.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
	}

	public void load(int id, int rawResId) {
		samples.put(id, pool.load(BaseApplication.instance, rawResId, 1));
	}

	public void onEvent(int id) {
		onEvent(id, 1.0f, 0);
	}

	/**
	 * Plays sound id, if loaded, at volume, repeated loop times (-1 without end).
	 */
	public void onEvent(int id, float volume, int loop) {
		int sample = samples.get(id);
		if (enabled && pool != null && sample != 0) pool.play(sample, volume, volume, 1, loop, 1.0f);
	}

	public void onDestroy() {
		if (pool != null) pool.autoPause();
	}

	public void onRelease() {
		if (pool != null) pool.release();
		pool = null;
		samples.clear();
	}
}

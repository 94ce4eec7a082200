package eu.bl.common.base;

public class Events {
	/**
	 * Posts event id, playing its registered sound when sound is true.
	 */
	public static void post(int id, boolean sound) {
		if (sound) SoundPlayer.play(id);
	}
}

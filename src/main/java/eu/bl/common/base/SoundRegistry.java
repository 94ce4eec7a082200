package eu.bl.common.base;

/**
 * The sounds of the whole application, played with SoundPlayer.play.
 */
public class SoundRegistry {
	static SoundPlayer player;

	public static void register(int id, int rawResId) {
		if (player == null) {
			player = new SoundPlayer();
			player.init();
		}
		player.load(id, rawResId);
	}
}

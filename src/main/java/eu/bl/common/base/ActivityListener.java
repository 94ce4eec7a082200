package eu.bl.common.base;

/**
 * Hears the events and the end of an activity.
 */
public interface ActivityListener {
	void onEvent(int id);

	void onEvent(int id, float volume, int loop);

	void onDestroy();

	void onRelease();
}

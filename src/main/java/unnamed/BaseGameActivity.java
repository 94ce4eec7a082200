package unnamed;

import android.os.Bundle;
import android.view.WindowManager;

import eu.bl.common.base.ActivityListener;
import eu.bl.common.base.BaseActivity;

/**
 * Activity that keeps the screen on, applies the default mode to the game state
 * and saves the game state when stopped.
 */
public class BaseGameActivity extends BaseActivity {
	public ActivityListener lifecycleListener;

	public BaseGameActivity() {
		// -2 sets every bit except the lowest.
		featureMask=-2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) return;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		final int mode=getIntOption("eu.bl.default",-1);
		// A missing option (default -1) or any negative value leaves the current mode unchanged.
		if (mode>=0) GameStateManager.instance.setCurrentMode(mode);
	}

	@Override
	public void onStop() {
		// pause and save unless flag 2 is set
		if ((flags&2)==0) {
			if (GameManager.instance!=null) GameManager.instance.pause();
			GameStateManager.save();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (shouldSkipDestroy()) return;
		// The listener hears onDestroy before the base class runs, but onRelease only after
		// super.release.
		if (lifecycleListener!=null) lifecycleListener.onDestroy();
		super.onDestroy();
	}

	@Override
	public final void release() {
		super.release();
		if (lifecycleListener!=null) lifecycleListener.onRelease();
	}
}

package eu.bl.common.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.SparseArray;

import eu.talrolor.common.graphics.FontStyle;
import eu.talrolor.common.graphics.RenderCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.FeatureRegistry;
import unnamed.GameManager;
import unnamed.GameStateManager;
import unnamed.ItemFactory;

/**
 * The application: its configuration, the start-up of the game state and the tracking of the
 * activity on screen.
 */
public class BaseApplication extends Application {
	public static BaseApplication instance;

	public byte[] cryptKey;
	public int appFlags, appOptions, infoResId, dialogTheme;
	// size of the buffer that the game state is saved through
	public int stateBufferSize = 65536;
	public FontStyle mainFont, secondaryFont, smallFont;
	public Class gameActivityClass, menuActivityClass, adProviderClass;
	// the board catalogue
	public ItemFactory levelBoard;
	public final SparseArray<String> configStrings = new SparseArray<String>();
	// bitmaps kept loaded for the whole run
	public final ArrayList<Bitmap> cachedBitmaps = new ArrayList<Bitmap>();
	// application-wide singletons
	public final ArrayList<Object> components = new ArrayList<Object>();

	boolean ready;
	protected AdHandler adHandler;
	protected int resumedCount;
	protected WeakReference<BaseActivity> currentActivity;
	protected final HashMap<Class, Bundle> activityData = new HashMap<Class, Bundle>();

	public BaseApplication() {
		instance = this;
	}

	/**
	 * The game state is loaded only once initialize() has set up every component.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		GameStateManager.init();
		initialize();
		GameStateManager.startGame();
		applySettings();
		shouldShowTutorial();
		ready = true;
	}

	/**
	 * Creates the render cache, the feature switches and the score manager; subclasses set up
	 * their configuration around it.
	 */
	public void initialize() {
		RenderCache.instance = new RenderCache(this);
		FeatureRegistry.instance = new FeatureRegistry();
		GameManager.instance = new GameManager();
	}

	/**
	 * True on the first run only.
	 */
	public boolean shouldShowTutorial() {
		boolean first = !Preferences.getBoolean("tutorial_shown", false);
		if (first) Preferences.putBoolean("tutorial_shown", true);
		return first;
	}

	public Drawable createActivityDrawable(Activity activity) {
		return null;
	}

	public Drawable createDialogBackground(Dialog dialog) {
		return null;
	}

	/**
	 * Data kept for an activity class across its instances.
	 */
	public Bundle getActivityData(Activity activity) {
		Bundle data = activityData.get(activity.getClass());
		if (data == null) activityData.put(activity.getClass(), data = new Bundle());
		return data;
	}

	public boolean isForeground() {
		return resumedCount > 0;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity != null ? currentActivity.get() : null;
	}

	void onActivityPaused(BaseActivity activity, boolean paused) {
		resumedCount += paused ? -1 : 1;
		if (!paused) currentActivity = new WeakReference<BaseActivity>(activity);
	}

	void onActivityDestroyed(BaseActivity activity) {
		if (getCurrentActivity() == activity) currentActivity = null;
	}

	public boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isRatingEnabled() {
		return true;
	}

	/**
	 * Applies the stored settings and shows them on the current activity.
	 */
	public void applySettings() {
		SoundPlayer.enabled = Preferences.getBoolean("sound_sound", true);
		BaseActivity activity = getCurrentActivity();
		if (activity != null) activity.refresh();
	}

	/**
	 * The ad handler of adProviderClass, created on first use; null without one.
	 */
	public AdHandler getAdHandler() {
		if (adHandler == null && adProviderClass != null) {
			try {
				adHandler = (AdHandler)adProviderClass.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return adHandler;
	}
}

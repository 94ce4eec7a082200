package eu.bl.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.talrolor.common.graphics.ItemView;

import unnamed.FeatureRegistry;
import unnamed.ViewResourceIds;

/**
 * Activity of the application: creation guards, the item and dialog callbacks, activity tracking
 * and the banner.
 */
public class BaseActivity extends Activity {
	/** Flag bit 2: the activity builds no dialogs and saves no state. */
	public int flags;
	/** Option bit 2: the activity carries the social buttons. */
	public int options;
	/** Bit i lets feature i of FeatureRegistry act on this activity; feature 0 is the banner. */
	public int featureMask = -1;
	public int activityType;
	public Bundle activityData;
	/** The options menu is shown on the action bar. */
	protected boolean showsMenu;
	private boolean aborted, destroyed, paused = true;

	// clicks of the clickable ItemViews of the layout reach onItemClick
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onItemClick((ItemView)v);
		}
	};

	/**
	 * True when the application has not started, and then the activity finishes at once. Safe to
	 * call several times.
	 */
	public boolean shouldAbortCreate(Bundle savedInstanceState) {
		if (!aborted && !BaseApplication.instance.ready) {
			aborted = true;
			flags |= 2;
			super.onCreate(savedInstanceState);
			finish();
		}
		return aborted;
	}

	/**
	 * True when creation was aborted; the activity is then destroyed here.
	 */
	public boolean shouldSkipDestroy() {
		if (aborted && !destroyed) {
			destroyed = true;
			super.onDestroy();
		}
		return aborted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable background = BaseApplication.instance.createActivityDrawable(this);
		if (background != null) getWindow().setBackgroundDrawable(background);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		bindItemViews(getWindow().getDecorView());
	}

	private void bindItemViews(View v) {
		if (v instanceof ItemView) {
			if (v.isClickable() && !v.hasOnClickListeners()) v.setOnClickListener(itemClickListener);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)v;
			for (int i = 0; i < group.getChildCount(); i++) bindItemViews(group.getChildAt(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPaused(false);
		AdHandler ads = BaseApplication.instance.getAdHandler();
		if (ads != null) {
			ads.attach(this);
			View container = findViewById(ViewResourceIds.ad);
			if (container instanceof ViewGroup && (featureMask & 1) != 0
					&& FeatureRegistry.instance.features[0].enabled)
				ads.createBanner((ViewGroup)container);
		}
	}

	@Override
	protected void onPause() {
		setPaused(true);
		AdHandler ads = BaseApplication.instance.adHandler;
		View banner = ads != null && ads.bannerView != null ? (View)ads.bannerView.get() : null;
		if (banner != null && banner.getContext() == this) ads.destroyBanner(banner);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (shouldSkipDestroy()) return;
		flags |= 2;
		release();
		BaseApplication.instance.onActivityDestroyed(this);
		super.onDestroy();
	}

	/**
	 * Frees what the activity holds when it is destroyed; subclasses add theirs.
	 */
	public void release() {
	}

	public void setPaused(boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;
			BaseApplication.instance.onActivityPaused(this, paused);
		}
	}

	public int getIntOption(String key, int defaultValue) {
		return getIntent().getIntExtra(key, defaultValue);
	}

	/**
	 * Shows the current state again, e.g. after the settings changed.
	 */
	protected void refresh() {
	}

	/**
	 * A click on an ItemView of the activity or of one of its dialogs; true when handled.
	 */
	public boolean onItemClick(ItemView view) {
		return false;
	}

	/**
	 * The value chosen in a dialog of this activity.
	 */
	public void onDialogConfirmed(Dialog dialog, Object value) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (showsMenu) {
			for (int i = 0; i < menu.size(); i++) menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}

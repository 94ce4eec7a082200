package eu.bl.common.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Ads of an ad network: the banner of the activity on screen and interstitials. This base shows
 * none.
 */
public abstract class AdHandler {
	protected WeakReference activityRef, bannerView;
	/** 1: show the interstitial as soon as it is loaded. */
	protected int interstitialState;
	protected int interstitialPlacement;
	protected boolean interstitialShowing;

	void attach(Activity activity) {
		activityRef = new WeakReference(activity);
	}

	/**
	 * Loads an interstitial, shown once loaded.
	 */
	public void requestInterstitial(int placement) {
		interstitialPlacement = placement;
		interstitialState = 1;
		loadInterstitial();
	}

	protected void loadInterstitial() {
	}

	/**
	 * Records a shown interstitial.
	 */
	public boolean showInterstitial() {
		interstitialState = 0;
		return true;
	}

	public void releaseInterstitial() {
		interstitialShowing = false;
		interstitialState = 0;
	}

	public boolean isInterstitialShowing() {
		return interstitialShowing;
	}

	protected boolean canShowInterstitial(int placement) {
		return !isInterstitialShowing();
	}

	protected boolean createBanner(ViewGroup parent) {
		return false;
	}

	protected void addBanner(ViewGroup parent, View banner, int placement) {
		parent.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected int getBannerPlacement() {
		return 0;
	}

	public void destroyBanner(View banner) {
		if (banner.getParent() instanceof ViewGroup) ((ViewGroup)banner.getParent()).removeView(banner);
		bannerView = null;
	}
}

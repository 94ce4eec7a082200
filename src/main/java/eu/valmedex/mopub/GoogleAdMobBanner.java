/*
 * Registers this banner class and GoogleAdMobInterstitial under several lookup names in the
 * bridge's two shared factories. It also wraps the inherited banner invalidation so that a failure
 * there does not reach the caller.
 */
package eu.valmedex.mopub;

import com.mopub.mobileads.GooglePlayServicesBanner;

import eu.bl.common.base.BaseApplication;

/**
 * Google Play Services banner; also registers the AdMob banner and interstitial adapters.
 */
public class GoogleAdMobBanner extends GooglePlayServicesBanner {
	/**
	 * When config string 16 is absent nothing is registered. Otherwise each factory gets three
	 * names, one short and two fully qualified, and all three resolve to the same class.
	 */
	public static void registerAdapters() {
		if (BaseApplication.instance.configStrings.get(16)==null) return;
		MoPubInterstitialBridge.bannerFactory.register("admob", GoogleAdMobBanner.class);
		MoPubInterstitialBridge.bannerFactory.register("com.mopub.mobileads.GoogleAdMobBanner", GoogleAdMobBanner.class);
		MoPubInterstitialBridge.bannerFactory.register("com.mopub.mobileads.GooglePlayServicesBanner", GoogleAdMobBanner.class);
		MoPubInterstitialBridge.interstitialFactory.register("admob", GoogleAdMobInterstitial.class);
		MoPubInterstitialBridge.interstitialFactory.register("com.mopub.mobileads.GoogleAdMobInterstitial", GoogleAdMobInterstitial.class);
		MoPubInterstitialBridge.interstitialFactory.register("com.mopub.mobileads.GooglePlayServicesInterstitial", GoogleAdMobInterstitial.class);
	}

	@Override
	protected final void onInvalidate() {
		// failures of the underlying banner are ignored
		try {
			super.onInvalidate();
		} catch(Throwable t) {}
	}
}

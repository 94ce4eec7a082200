package com.mopub.mobileads;

/**
 * Stand-in for MoPub's Google Play services banner adapter: there is no ad network here, so its
 * onInvalidate(), which GoogleAdMobBanner wraps, has nothing to do.
 */
public class GooglePlayServicesBanner extends CustomEventBanner {
	protected void onInvalidate() {
	}
}

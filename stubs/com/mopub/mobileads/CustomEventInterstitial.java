package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for MoPub's base of interstitial adapters: an adapter loads its ad and reports to the
 * listener. Nothing calls it here, as MoPubInterstitial loads no ad.
 */
public abstract class CustomEventInterstitial {
	public interface CustomEventInterstitialListener {
		void onInterstitialFailed(MoPubErrorCode errorCode);
	}

	protected abstract void loadInterstitial(Context context,CustomEventInterstitialListener listener,Map localExtras,Map serverExtras);
}

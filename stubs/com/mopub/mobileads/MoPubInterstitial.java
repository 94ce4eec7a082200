package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub's interstitial ad: there is no ad service here, so a load finds no fill,
 * reported to the listener on a later turn of the main loop; it is never ready and never shows.
 */
public class MoPubInterstitial {
	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial ad);

		void onInterstitialFailed(MoPubInterstitial ad,MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial ad);

		void onInterstitialClicked(MoPubInterstitial ad);

		void onInterstitialDismissed(MoPubInterstitial ad);
	}

	protected InterstitialAdListener listener;

	public MoPubInterstitial(Activity activity,String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener=listener;
	}

	public boolean isReady() {
		return false;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener!=null) listener.onInterstitialFailed(MoPubInterstitial.this,MoPubErrorCode.NO_FILL);
			}
		});
	}

	public boolean show() {
		return false;
	}

	public void destroy() {
		listener=null;
	}
}

package com.mopub.mobileads;

import android.content.Context;

/**
 * Stand-in for MoPub's conversion tracker: there is no ad service here, so it reports nothing.
 */
public class MoPubConversionTracker {
	public void reportAppOpen(Context context) {
	}
}

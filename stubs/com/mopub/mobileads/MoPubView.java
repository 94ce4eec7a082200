package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for MoPub's banner view: there is no ad service here, so it loads nothing and stays
 * empty.
 */
public class MoPubView extends FrameLayout {
	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setLocalExtras(Map localExtras) {
	}

	public void loadAd() {
	}

	public void destroy() {
	}
}

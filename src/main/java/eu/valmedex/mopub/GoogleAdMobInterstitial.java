package eu.valmedex.mopub;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * AdMob interstitial adapter; its unit id comes from the server extras or settings index 16.
 */
public class GoogleAdMobInterstitial extends CustomEventInterstitial {
	@Override
	protected void loadInterstitial(Context context,CustomEventInterstitialListener listener,Map localExtras,Map serverExtras) {
		// A missing id or activity was already reported by getConfigString; with no ad network
		// here a found id brings no ad either.
		if (MoPubInterstitialBridge.getConfigString(16,context,listener,serverExtras)!=null) {
			listener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
		}
	}
}

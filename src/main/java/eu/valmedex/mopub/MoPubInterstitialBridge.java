/*
 * Connects the app's ad handler to the MoPub SDK. Loading the class installs shared banner and
 * interstitial factories and lets the AdMob adapters register in them. Each instance then creates,
 * loads and shows one interstitial and builds banner views, taking ad unit ids from fixed config
 * string slots. The instance listens to its own interstitial: a load that finishes while
 * interstitialState is 1 shows the ad at once, and the shown and dismissed callbacks keep
 * interstitialShowing current.
 */
package eu.valmedex.mopub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.factories.CustomEventBannerFactory;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import eu.bl.common.base.AdHandler;
import eu.bl.common.base.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.TimedRecord;

public class MoPubInterstitialBridge extends AdHandler implements MoPubInterstitial.InterstitialAdListener {
	protected MoPubInterstitial interstitial;
	/**
	 * Process-wide flag, so at most one conversion report is attempted per process.
	 */
	public static boolean appOpenReported;

	static public BannerAdapterFactory bannerFactory=new BannerAdapterFactory();
	static public InterstitialAdapterFactory interstitialFactory=new InterstitialAdapterFactory();

	static {
		// Factories to return the proper ad control for MoPub and AdMob types
		CustomEventBannerFactory.setInstance(bannerFactory);
		CustomEventInterstitialFactory.setInstance(interstitialFactory);

		// Must run after both setInstance calls, because registration writes into the factories
		// just installed.
		GoogleAdMobBanner.registerAdapters();
	}

	// "Local extras" defined in particular ads will receive this
	public HashMap localExtras=new HashMap();

	/**
	 * Stored under the "handler" key, so adapters that receive localExtras can reach this
	 * instance.
	 */
	public MoPubInterstitialBridge() {
		// this is passed to intermediate adapter layers
		localExtras.put("handler",this);
	}

	static public String getConfigString(int keyIndex,Context context,CustomEventInterstitialListener handler,Map config) {
		return getConfigStringForKey(keyIndex,context,handler,config,"id");
	}

	/**
	 * The id is taken from the config map under key, or else from BaseApplication's config string
	 * at keyIndex. If no id is found, or context is not an Activity, the handler gets
	 * ADAPTER_CONFIGURATION_ERROR and null is returned, so callers must stop on null. Example:
	 * config {"id"->"abc"} with an Activity returns "abc"; the same call with a non-Activity
	 * Context fails.
	 */
	static public String getConfigStringForKey(final int keyIndex,Context context,CustomEventInterstitialListener handler,Map config,String key) {
		Activity activity=context instanceof Activity ? (Activity)context : null;
		String id=null;
		if (config!=null) id=(String)config.get(key);
		if (id==null) id=BaseApplication.instance.configStrings.get(keyIndex);
		if (id==null || activity==null) {
			handler.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			// Cleared so that a found id is not returned when only the Activity was lacking.
			id=null;
		}
		return id;
	}

	/**
	 * The field is nulled even if destroy throws, so the next loadInterstitial builds a new
	 * MoPubInterstitial.
	 */
	@Override
	public final void releaseInterstitial() {
		if (interstitial!=null) {
			try {
				interstitial.destroy();
			} catch(Throwable t) {
			}
			interstitial=null;
		}
		super.releaseInterstitial();
	}

	//---------------------------------------------------------
	// Interstitial
	//---------------------------------------------------------

	@Override
	protected final void loadInterstitial() {
		if (interstitial==null) {
			Activity activity=activityRef!=null ? (Activity)activityRef.get() : null;
			String id=BaseApplication.instance.configStrings.get(11);
			// Nothing is created and the field stays null, so a later call tries again.
			if (id==null || activity==null) return;
			reportAppOpen(activity);
			interstitial=new MoPubInterstitial(activity,id);
			interstitial.setInterstitialAdListener(this);
		}
		// An ad that is already loaded is kept. Load completion arrives in onInterstitialLoaded.
		if (!interstitial.isReady()) {
			interstitial.load(); // starts the process of cache loading the ad bits
		}
	}

	@Override
	public final boolean showInterstitial() {
		// show interstitial (true if showing); while the timed record is fresh it is released instead
		if (interstitialState!=0 && interstitial!=null && interstitial.isReady()) {
			final TimedRecord record=unnamed.TimedRecord.getInstance();
			if (record!=null && record.isFresh()) {
				releaseInterstitial();
			} else if (canShowInterstitial(interstitialPlacement) && interstitial.show()) {
				return super.showInterstitial();
			}
		}
		return false;
	}

	@Override
	public final boolean isInterstitialShowing() {
		// Also needs the ad object, so this reads false after releaseInterstitial even without a
		// dismiss callback.
		return interstitialShowing && interstitial!=null;
	}

	//---------------------------------------------------------
	// Banner
	//---------------------------------------------------------

	@Override
	protected final boolean createBanner(ViewGroup parent) {
		// Any exception leaves bannerView null and returns false.
		try {
			Activity activity=activityRef!=null ? (Activity)activityRef.get() : null;
			if (activity==null) {
				bannerView=null;
				return false;
			}
			reportAppOpen(activity);

			MoPubView mopubView=new MoPubView(activity);

			String id=BaseApplication.instance.configStrings.get(10);

			addBanner(parent,mopubView,getBannerPlacement());
			mopubView.setAdUnitId(id);
			mopubView.setLocalExtras(localExtras); // passed on to the banner adapters

			// load the ad
			mopubView.loadAd();
			// Only a weak reference is kept, so this handler does not hold the view alive.
			bannerView=new WeakReference(mopubView);
			return true;
		} catch(Throwable t) {
			bannerView=null;
			return false;
		}
	}

	@Override
	public final void destroyBanner(View v) {
		// Base teardown runs first. The SDK destroy is applied only to MoPubView instances, and
		// its errors are ignored.
		super.destroyBanner(v);
		try {
			if (v instanceof MoPubView) ((MoPubView)v).destroy();
		} catch(Throwable e) {
		}
	}

	//---------------------------------------------------------
	// MoPubInterstitial.InterstitialAdListener
	//---------------------------------------------------------

	@Override
	public void onInterstitialLoaded(MoPubInterstitial ad) {
		// Callbacks from a replaced ad object are ignored.
		if (interstitial==ad) {
			if (interstitialState==1) showInterstitial();
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial ad,MoPubErrorCode errorCode) {
		// Runs for any ad object. Resetting the state to 0 blocks showInterstitial until the state
		// is set again.
		interstitialState=0;
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial ad) {
		if (interstitial==ad) interstitialShowing=true;
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial ad) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial ad) {
		if (interstitial==ad) interstitialShowing=false;
	}

	//---------------------------------------------------------
	// Util
	//---------------------------------------------------------

	private void reportAppOpen(Activity activity) {
		// reported only once per process
		if (!appOpenReported) {
			try {
				// The flag is set before the call, so a report that throws is not retried.
				appOpenReported=true;
				new MoPubConversionTracker().reportAppOpen(activity);
			} catch(Throwable t) {}
		}
	}
}

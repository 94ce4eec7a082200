/*
 * Checks the end-of-game interstitial of MoPubInterstitialBridge. With no ad the bridge keeps
 * going and shows nothing. With an ad that loads at once, it shows the ad only when the ad-free
 * period of TimedRecord has run out.
 */
package eu.valmedex.mopub;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import com.mopub.mobileads.MoPubInterstitial;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import unnamed.GameStateManager;

import eu.bl.common.base.BaseApplication;
import eu.bl.hexxagon.HexxagonMenuActivity;
import unnamed.GameManager;
import unnamed.TimedRecord;
import unnamed.ViewResourceIds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad handler carries on without an ad; its gates stay in force. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsTest {
	/** An ad network that has an ad: it loads at once and shows. */
	static class Ad extends MoPubInterstitial {
		boolean ready;
		int shown;

		Ad(Activity activity, MoPubInterstitialBridge ads) {
			super(activity, "");
			setInterstitialAdListener(ads);
		}

		public boolean isReady() {
			return ready;
		}

		public void load() {
			ready = true;
			// Reports the load at once to the listener set in the constructor, the bridge.
			listener.onInterstitialLoaded(this);
		}

		public boolean show() {
			shown++;
			return true;
		}
	}

	Activity menu;
	MoPubInterstitialBridge ads;

	// The game state is static: it would outlive the application that Robolectric creates per test.
	@Before
	public void newProcess() {
		GameStateManager.instance = null;
		// Starting the menu creates the application, whose ad handler the tests use.
		menu = Robolectric.buildActivity(HexxagonMenuActivity.class).setup().get();
		ads = (MoPubInterstitialBridge)BaseApplication.instance.getAdHandler();
	}

	@Test
	public void endOfGameInterstitialCarriesOnWithoutAnAd() {
		assertSame(ads, BaseApplication.instance.getAdHandler());
		assertEquals(0, ((ViewGroup)menu.findViewById(ViewResourceIds.ad)).getChildCount());
		// Run twice, so a second game end after a failed one still gives an interstitial.
		for (int i = 0; i < 2; i++) {
			GameManager.instance.onGameEnded();
			assertNotNull(ads.interstitial);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ads.showInterstitial());
			assertFalse(ads.isInterstitialShowing());
		}
	}

	@Test
	public void adFreePeriodHolds() {
		TimedRecord record = TimedRecord.getInstance();
		// An ad-free period ending one hour, 3600000 ms, from now.
		record.expiry.setTimeInMillis(System.currentTimeMillis() + 3600000);
		Ad ad = new Ad(menu, ads);
		ads.interstitial = ad;
		GameManager.instance.onGameEnded();
		assertEquals(0, ad.shown);
		// In the ad-free period the ad is dropped without being shown.
		assertNull(ads.interstitial);
		// Zero puts the end in 1970, long past, so ads are allowed again.
		record.expiry.setTimeInMillis(0);
		ads.interstitial = ad = new Ad(menu, ads);
		GameManager.instance.onGameEnded();
		assertEquals(1, ad.shown);
	}
}

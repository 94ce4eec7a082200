/*
 * Clicks the menu's sign-in button, the achievements and leaderboards buttons and their list
 * entries with Play services missing. For each click it checks the toast shown, and at the end it
 * checks that no screen was opened.
 */
package unnamed;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import eu.bl.hexxagon.HexxagonMenuActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, achievements and leaderboards show their messages through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SocialTest {
	// The game state is static: it would outlive the application that Robolectric creates per test.
	@Before
	public void newProcess() {
		GameStateManager.instance = null;
	}

	/**
	 * Every message begins with the sign-in line; the second line names what is not available.
	 */
	static final String NEEDED = "Sign-in needed\n";
	static final String ACHIEVEMENTS = NEEDED + "Achievements are not available.";
	static final String LEADERBOARDS = NEEDED + "Leaderboards are not available.";

	/**
	 * Runs posted work so the toast appears, then clears the toasts so the next check cannot pass
	 * on this one.
	 */
	static void shows(String text) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void buttonsAndMenuEntriesShowNotAvailable() {
		HexxagonMenuActivity menu = Robolectric.buildActivity(HexxagonMenuActivity.class).setup().get();
		// the background sign-in at start finds no Play services
		shows(NEEDED + "SERVICE_MISSING");
		Button sign = (Button)menu.findViewById(ViewResourceIds.google_sign);
		sign.performClick();
		shows(NEEDED + "SERVICE_MISSING");
		// The failed sign-in leaves the button offering sign-in.
		assertEquals("Sign in", sign.getText().toString());
		menu.findViewById(ViewResourceIds.button_achievements).performClick();
		shows(ACHIEVEMENTS);
		menu.findViewById(ViewResourceIds.button_leaderboards).performClick();
		shows(LEADERBOARDS);
		ListView list = menu.listView;
		// List item 1 leads to leaderboards and item 2 to achievements, as their toasts show.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shows(LEADERBOARDS);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shows(ACHIEVEMENTS);
		// None of the clicks started an activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}

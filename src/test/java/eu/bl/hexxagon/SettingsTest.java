/*
 * Opens the settings screen from the menu and switches each of its four toggles off, checking the
 * stored preference and the row's image each time. It then opens the screen again and checks that
 * it shows the stored values, and that switching sound back on is stored and applied at once.
 */
package eu.bl.hexxagon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import unnamed.GameStateManager;

import eu.bl.common.base.Preferences;
import eu.bl.common.base.SoundPlayer;
import eu.talrolor.common.graphics.ItemView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each settings toggle is stored, shown, applied and read back by a new settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {
	// The game state is static: it would outlive the application that Robolectric creates per test.
	@Before
	public void newProcess() {
		GameStateManager.instance = null;
	}

	/**
	 * Parallel arrays: the row at ROWS[i] switches the preference named KEYS[i].
	 */
	static final int[] ROWS = {R.id.item_sfx, R.id.item_music, R.id.item_controls, R.id.item_dialogs};
	static final String[] KEYS = {"sound_sound", "sound_music", "display_tutorial", "preference_display_endgame_dialog"};

	/** The on/off image a row shows. */
	static Bitmap image(Activity a, int row) throws Exception {
		// The row's image is held only in a private field, read here by reflection.
		Field f = ItemView.class.getDeclaredField("mainBitmap");
		f.setAccessible(true);
		// Copies the image so a picture taken before a click is kept apart from the bitmap the
		// view holds.
		return ((Bitmap)f.get(a.findViewById(row))).copy(Bitmap.Config.ARGB_8888, false);
	}

	static Activity start(Intent intent) {
		Activity a = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void eachToggleIsStoredAndReadBack() throws Exception {
		HexxagonMenuActivity menu = Robolectric.buildActivity(HexxagonMenuActivity.class).setup().get();
		ListView list = menu.listView;
		// Menu item 3 is settings; the click only records the intent, which the next lines check
		// and then start by hand.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
		Activity settings = start(intent);
		// All toggles start on, so row 0's image serves as the picture of on.
		Bitmap on = image(settings, ROWS[0]);
		for (int i = 0; i < ROWS.length; i++) {
			assertTrue(KEYS[i], image(settings, ROWS[i]).sameAs(on));
			settings.findViewById(ROWS[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The default passed is true, so false proves the value was stored.
			assertFalse(KEYS[i], Preferences.getBoolean(KEYS[i], true));
			assertFalse(KEYS[i], image(settings, ROWS[i]).sameAs(on));
		}
		assertFalse(SoundPlayer.enabled);
		Bitmap off = image(settings, ROWS[0]);
		Activity again = start(intent);
		for (int i = 0; i < ROWS.length; i++) assertTrue(KEYS[i], image(again, ROWS[i]).sameAs(off));
		again.findViewById(ROWS[0]).performClick();
		// Read without idling the looper: the click stores the value and enables sound within
		// itself.
		assertTrue(Preferences.getBoolean(KEYS[0], false));
		assertTrue(SoundPlayer.enabled);
		assertTrue(image(again, ROWS[0]).sameAs(on));
	}
}

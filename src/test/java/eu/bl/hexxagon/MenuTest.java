/*
 * Robolectric tests of the menu activity: each test opens it, reads rows from its list adapter,
 * clicks them and follows the intent each click starts. Row texts are read by reflection from
 * ItemView's TextLayer fields. click lets the main looper run for 400 ms so menu transitions
 * finish before the started activity is read, and start builds that activity and fails if it
 * finished during setup.
 */
package eu.bl.hexxagon;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import unnamed.GameStateManager;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.ItemViewActivity;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.TextLayer;
import unnamed.GameManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the mode grid, the Rules and About screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuTest {
	// The game state is static: it would outlive the application that Robolectric creates per test.
	@Before
	public void newProcess() {
		GameStateManager.instance = null;
	}

	/**
	 * Expected main menu texts in adapter order; Rules is at position 4 and About at 5, as the
	 * rules test clicks them.
	 */
	static final String[] MAIN = {"Play", "Leaderboards", "Achievements", "Settings", "Rules", "About"};
	// entry 0 continues the current mode, puzzles at first start
	static final String[] GRID = {"Puzzles", "Two players", "Rating", "Zen", "Puzzle boxes"};
	/**
	 * The screen class each GRID entry starts, at the same index.
	 */
	static final Class[] SCREENS = {HexxagonGameActivity.class, HumanGameActivity.class, RatingGameActivity.class,
			ZenGameActivity.class, BoardBoxListActivity.class};

	HexxagonMenuActivity menu;

	/** The text a menu row shows (its first text layer). */
	static String text(Object view) throws Exception {
		return layer(view, "mainText0");
	}

	static String layer(Object view, String name) throws Exception {
		// getDeclaredField finds only fields declared on ItemView itself, and setAccessible lets
		// the test read a field that is not public.
		Field f = ItemView.class.getDeclaredField(name);
		f.setAccessible(true);
		return ((TextLayer)f.get(view)).text;
	}

	ListView list() {
		return menu.listView;
	}

	void open() {
		menu = Robolectric.buildActivity(HexxagonMenuActivity.class).setup().get();
		// Runs the tasks already posted to the main looper during setup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a row of the menu showing and returns the activity it starts (null for none). */
	Intent click(int position) {
		ListAdapter a = list().getAdapter();
		// Passing a row built by getView gives the click handler a real row view.
		list().performItemClick(a.getView(position, null, list()), position, position);
		// 400 ms lets the menu transition finish before the result is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// null when the click started no activity.
		return shadowOf(menu).getNextStartedActivity();
	}

	Activity start(Intent intent) throws Exception {
		// The intent's component names the class to build, so the test builds whichever screen the
		// menu chose.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// An activity that finishes while being created still passes setup, so this check catches
		// it.
		assertFalse(cls.getSimpleName() + " finished at start", a.isFinishing());
		return a;
	}

	@Test
	public void startShowsMainMenu() throws Exception {
		// Under lazy loading, asking for the application creates it, and with it
		// BaseApplication.instance and GameManager.instance.
		assertTrue(RuntimeEnvironment.getApplication() instanceof HexxagonApp);
		assertSame(RuntimeEnvironment.getApplication(), BaseApplication.instance);
		assertNotNull(GameManager.instance);
		open();
		assertFalse(menu.isFinishing());
		ListAdapter a = list().getAdapter();
		assertEquals(MAIN.length, a.getCount());
		// A child count above 0 shows rows were laid out, not only provided by the adapter.
		assertTrue(list().getChildCount() > 0);
		for (int i = 0; i < MAIN.length; i++) assertEquals(MAIN[i], text(a.getView(i, null, list())));
	}

	@Test
	public void playOpensModeGridWhoseEntriesStartTheirScreens() throws Exception {
		open();
		// Row 0, Play, starts the change to the mode grid.
		list().performItemClick(null, 0, 0);
		// while the main menu slides out, its rows (Play again, Settings) start nothing
		list().performItemClick(null, 3, 3);
		// None of the clicks above started an activity, and after the wait the list holds the
		// grid.
		assertNull(click(0));
		ListAdapter grid = list().getAdapter();
		assertEquals(GRID.length, grid.getCount());
		for (int i = 0; i < GRID.length; i++) {
			assertEquals(GRID[i], text(grid.getView(i, null, list())));
			// Each grid entry's intent is checked and its screen built, while the menu stays on
			// the grid.
			Intent intent = click(i);
			assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
			start(intent);
		}
		// Back returns from the grid to the main menu once the transition has run.
		menu.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(MAIN.length, list().getAdapter().getCount());
	}

	@Test
	public void rulesAndAboutShowTheirTexts() throws Exception {
		open();
		Activity rules = start(click(4));
		assertTrue(rules instanceof ItemViewActivity);
		// The Rules text is the first child of a ScrollView that is the first child of the content
		// frame.
		TextView text = (TextView)((ScrollView)((ViewGroup)rules.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Hexxagon is played on a board of 61 hexagonal cells."));
		assertTrue(text.getText().toString().contains("A move to a neighbouring cell is a clone"));
		Activity about = start(click(5));
		assertTrue(about instanceof AboutActivity);
		// The About rows are the children of the ScrollView's single child.
		ViewGroup rows = (ViewGroup)((ScrollView)((ViewGroup)about.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		String[] titles = {"Hexxagon", "How to play", "Art and sound"};
		assertEquals(titles.length, rows.getChildCount());
		for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(rows.getChildAt(i)));
		// mainText1 is the second text layer of a row.
		assertEquals("Rules are in the main menu", layer(rows.getChildAt(1), "mainText1"));
	}
}

/*
 * Runs the title screen, which holds a main menu and a game-mode menu and swaps between them with
 * showMenu and full-width slide animations. Main-menu clicks open the mode menu, game-service
 * actions through GameManager, or the settings, rules or about screens. Mode-menu clicks start the
 * activity at the same index in menuTargets. On each resume it shows the main menu if none is
 * current, and it may raise the rating dialog, which onCreateDialog builds for id 2.
 */
package eu.bl.hexxagon;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import eu.bl.common.base.AboutActivity;
import eu.bl.common.base.GridMenuAdapter;
import eu.bl.common.base.ItemViewActivity;
import eu.bl.common.base.MenuActivity;
import eu.bl.common.base.MenuAdapter;
import eu.bl.common.base.MenuEntry;
import eu.bl.common.base.SoundPlayer;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.GameManager;

public class HexxagonMenuActivity extends MenuActivity {
	/**
	 * Indexed by game-menu item position. It lists five activities in the same order as the five
	 * gameItems entries, so position 0 (strategy) opens HexxagonGameActivity.
	 */
	protected static final Class[] menuTargets = new Class[] {
		HexxagonGameActivity.class,
		HumanGameActivity.class,
		RatingGameActivity.class,
		ZenGameActivity.class,
		BoardBoxListActivity.class
	};
	
	protected MenuAdapter mainMenu, gameMenu;

	
	public HexxagonMenuActivity() {
		super();
		
		flags |= 8;
		options |= 2;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When this is true, onCreate returns before any view, animation or menu is built.
		if (shouldAbortCreate(savedInstanceState)) {
			return;
		}
		
		startButton = new Button(this);
		startButton.setId(R.id.button_start);
		startButton.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Both slides span a full screen width and last 300 ms. Fill-before shows the slide-in at
		// its offscreen start before it runs, and fill-after keeps the slid-out view offscreen
		// when it ends.
		slideInAnimation = new TranslateAnimation(-RenderCache.screenWidth, 0, 0, 0);
		slideInAnimation.setDuration(300);
		slideInAnimation.setFillBefore(true);
		leftTrailingAnimEdge = 0.5f;
		
		slideOutAnimation = new TranslateAnimation(0, -RenderCache.screenWidth, 0, 0);
		slideOutAnimation.setDuration(300);
		slideOutAnimation.setFillAfter(true);
		rightTrailingAnimEdge = -0.5f;
		
		// This order fixes the positions that onMenuItemClick tests: 0 play, 1 and 2 game-service
		// actions, 3 options, 4 rules and 5 about.
		MenuEntry[] mainItems = new MenuEntry[] {
				new MenuEntry(R.string.menu_play, R.drawable.menu_play),
				new MenuEntry(R.string.menu_puzzles, R.drawable.menu_puzzler),
				new MenuEntry(R.string.menu_achievements, R.drawable.menu_achievements),
				new MenuEntry(R.string.menu_options, R.drawable.menu_options),
				new MenuEntry(R.string.menu_rules, R.drawable.menu_rules),
				new MenuEntry(R.string.menu_about, R.drawable.menu_credits),
		};
		mainMenu = new MenuAdapter(this, R.style.ItemView_MainMenu, mainItems);
		
		MenuEntry[] gameItems = new MenuEntry[] {
				new MenuEntry(R.string.mode_short_strategy, R.drawable.mode_strategy),
				new MenuEntry(R.string.mode_short_twoplayer, R.drawable.mode_twoplayer),
				new MenuEntry(R.string.mode_short_rating, R.drawable.mode_online),
				new MenuEntry(R.string.mode_short_zen, R.drawable.mode_zen),
				new MenuEntry(R.string.board_shortname, R.drawable.board),
		};

		// Eight slots, of which only 1, 2, 3 and 6 are filled; the rest stay null.
		MenuEntry[] sparseButtonItems = new MenuEntry[8];
		sparseButtonItems[1] = new MenuEntry(R.string.mode_short_strategy, R.drawable.mode_strategy);
		sparseButtonItems[2] = new MenuEntry(R.string.menu_mode_puzzle, R.drawable.icon_mode_puzzle);
		sparseButtonItems[3] = new MenuEntry(R.string.menu_mode_zen, R.drawable.icon_mode_zen);
		sparseButtonItems[6] = new MenuEntry(R.string.menu_mode_twoplayer, R.drawable.icon_mode_twoplayer);
		gameMenu = new GridMenuAdapter(this, R.style.ItemView_GameMenu, gameItems, sparseButtonItems);

		super.onCreate(savedInstanceState);
		// The start button is added to the content frame after the layout is set, so it is drawn
		// above the layout's views.
		setContentView(R.layout.hexxagon_menu_layout);
		((ViewGroup)findViewById(android.R.id.content)).addView(startButton);
		GameManager.instance.googleHelper.bindButtons(this);
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		
		// Returns null while flag bit 2 is set, or for any id other than 2.
		if ((flags & 2) == 0) {
			if (dialogId == 2)
				dialog = new RateDialog(this, 0);
			
			if (dialog != null) {
				dialog.setOwnerActivity(this);
			}
		}
		return dialog;
	}

	@Override
	protected final void onMenuItemClick(View view, int itemPosition, Object itemInfo) {
		SoundPlayer.play(-10);
		
		// Position 0 returns right after switching menus, so the game-menu check below does not
		// also act on this click.
		if (currentMenu == mainMenu) {
			if (itemPosition == 0) {
				showMenu(gameMenu);
				return;
			} else {
				if (itemPosition == 1 || itemPosition == 2) {
					int actionResource = (itemPosition == 1 ? R.id.button_leaderboards : R.id.button_achievements);
					GameManager.instance.openAction(view, actionResource, -1, 0);
				}
				if (itemPosition == 3) {
					Intent intent = new Intent(this, PreferenceActivity.class);
					startActivity(intent);
				} else if (itemPosition == 4) {
					Intent intent = new Intent(this, ItemViewActivity.class);
					intent.putExtra("eu.bl.default", R.raw.menu_rules);
					
					startActivity(intent);
				} else if (itemPosition == 5) {
					Intent intent = new Intent(this, AboutActivity.class);
					startActivity(intent);
				}
			}
		}
		
		if (currentMenu == gameMenu) {
			Intent intent = new Intent(this, menuTargets[itemPosition]);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if (currentMenu == gameMenu) {
			gameMenu.notifyDataSetChanged();
		}
		GameManager.instance.refreshButtons(this);
		GameManager.instance.googleHelper.connectOnce();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google helper sees results first; only results it does not take reach the
		// superclass.
		if (!GameManager.instance.googleHelper.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onResume() {
		// Only a resume with no menu shown yet picks the main menu; later resumes keep whichever
		// menu was current.
		if (currentMenu == null) {
			showMenu(mainMenu);
		}
		System.gc();
		
		super.onResume();
		
		if (RateDialog.shouldShowRatePrompt()) {
			showDialog(2);
		}
	}
}

/*
 * Sets up the rating lobby on game mode 1 with two switches, one for swapping sides and one for
 * swapping boards, whose values live in the default shared preferences. bindSwitch reads a
 * switch's value, optionally flips and stores it, and shows the matching on or off bitmap. It is
 * static and public, so it needs no activity instance.
 */
package eu.bl.hexxagon;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class RatingGameActivity extends LobbyActivity {
	ItemView switchSidesItem, switchBoardsItem;

	// Options
	String switchSidesKey;
	String switchBoardsKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) {
			return;
		}

		// The keys are set before the switches are bound below, because the binding reads them.
		switchSidesKey = "rating_switch_sides";
		switchBoardsKey = "rating_switch_boards";

		game = (Game)GameStateManager.instance.findMode(1);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_rating);

		View view = findViewById(R.id.overlay);
		if (view != null) {
			Bitmap resource = RenderCache.getBitmap(R.drawable.cards);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
			
			// No tile mode on either axis, so with TOP | CENTER_HORIZONTAL gravity the image sits
			// once at the top centre.
			drawable.setTileModeXY(null, null);
			drawable.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			view.setBackgroundDrawable(drawable);
		}
		
		switchSidesItem = (ItemView)findViewById(R.id.switch_sides);
		bindSwitch(switchSidesItem, switchSidesKey, false);
		
		switchBoardsItem = (ItemView)findViewById(R.id.switch_boards);
		bindSwitch(switchBoardsItem, switchBoardsKey, false);

		hud.updateBoard();

		RatingToggleListener toggleListener = new RatingToggleListener(this); 
		switchSidesItem.setOnClickListener(toggleListener);
		switchBoardsItem.setOnClickListener(toggleListener);
		findViewById(R.id.item_main).setOnClickListener(new RatingHelpClickListener(this));
	}

	/**
	 * Unset keys read as false. With toggle true, a stored false becomes true, is committed, and
	 * the on bitmap is shown. A null view still has its value flipped.
	 */
	public static void bindSwitch(ItemView view, String key, boolean toggle) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

		boolean setting = prefs.getBoolean(key, false);

		if (toggle) {
			// commit writes synchronously, and the local copy is flipped too, so the image matches
			// the stored value without a second read.
			prefs.edit().putBoolean(key, !setting).commit();
			setting = !setting;
		}

		if (view != null) {
			view.setMainImage(RenderCache.getBitmap(setting ? R.drawable.setin_on : R.drawable.setin_off));	
		}
	}

	@Override
	protected void onDestroy() {
		// When shouldSkipDestroy is true, it has already ended an aborted activity; the fields are kept.
		if (!shouldSkipDestroy()) {
			// References to the switch views are dropped before the superclass teardown.
			switchSidesItem = null;
			switchBoardsItem = null;

			super.onDestroy();
		}
	}
	
	@Override
	protected final void onMenuItemClick(View view, int itemPosition, Object itemInfo) {
		game.saveSelection(null, ((ItemInfo)itemInfo).kind);
		playGame(null);
	}
}

/*
 * Shows the settings screen with four on/off items for sound, music, tutorial display and end-game
 * dialogs, each drawn with the on or off bitmap for its stored preference. The screen takes one of
 * two forms: a help form that hides the in-game controls, or a form that shows the current game
 * mode through a disabled GameViewHolder. One SettingsClickListener takes clicks on all four
 * items, and refresh redraws their images.
 */
package eu.bl.hexxagon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import eu.bl.common.base.BaseActivity;
import eu.bl.common.base.Preferences;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import unnamed.GameStateManager;

public class PreferenceActivity extends BaseActivity {
	protected GameViewHolder settingsView;
	protected Bitmap onBitmap, offBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) {
			return;
		}
		
		// Loaded before super.onCreate so the bitmaps exist whenever refresh draws the toggles.
		onBitmap = RenderCache.getBitmap(R.drawable.setin_on);
		offBitmap = RenderCache.getBitmap(R.drawable.setin_off);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// The help form is chosen by the intent extra, and also whenever the state manager's
		// current id is 6.
		boolean isDisplayingHelp = getIntent().getBooleanExtra("eu.bl.default", false);
		if (GameStateManager.instance.currentId == 6) {
			isDisplayingHelp = true;
		}
		
		if (isDisplayingHelp) {
			findViewById(R.id.settings_ingame_controls).setVisibility(View.GONE);
			findViewById(R.id.item_main).setVisibility(View.GONE);
			findViewById(R.id.item_markview).setVisibility(View.GONE);
			findViewById(R.id.item_active).setEnabled(false);
			findViewById(R.id.item_aux).setEnabled(false);
		} else {
			findViewById(R.id.settings_ingame_controls).setEnabled(false);
			findViewById(R.id.item_active).setEnabled(false);
			findViewById(R.id.item_aux).setEnabled(false);
			
			// The holder's views are filled from the current mode and then disabled, so they show
			// information but take no input.
			settingsView = new GameViewHolder((GameMode)GameStateManager.instance.currentMode);
			settingsView.bindViews(findViewById(android.R.id.content));
			settingsView.updateAll();
			settingsView.iconView.setEnabled(false);
			settingsView.markView.setEnabled(false);
			settingsView.actionView.setEnabled(false);
			settingsView.nameView.setEnabled(false);
		}

		SettingsClickListener listener = new SettingsClickListener();
		findViewById(R.id.item_sfx).setOnClickListener(listener);
		findViewById(R.id.item_music).setOnClickListener(listener);
		findViewById(R.id.item_controls).setOnClickListener(listener);
		findViewById(R.id.item_dialogs).setOnClickListener(listener);
		
		refresh();
	}
	
	@Override
	protected final void refresh() {
		super.refresh();

		// Each preference defaults to true, so an item that was never set shows the on bitmap;
		// items missing from the layout are skipped.
		ItemView itemSfx = (ItemView)findViewById(R.id.item_sfx);
		if (itemSfx != null)
			itemSfx.setMainImage(Preferences.getBoolean("sound_sound", true) ? onBitmap : offBitmap);
		
		ItemView itemMusic = (ItemView)findViewById(R.id.item_music);
		if (itemMusic != null)
			itemMusic.setMainImage(Preferences.getBoolean("sound_music", true) ? onBitmap : offBitmap);
		
		ItemView itemControls = (ItemView)findViewById(R.id.item_controls);
		if (itemControls != null)
			itemControls.setMainImage(Preferences.getBoolean("display_tutorial", true) ? onBitmap : offBitmap);
		
		ItemView itemDialogs = (ItemView)findViewById(R.id.item_dialogs);
		if (itemDialogs != null)
			itemDialogs.setMainImage(Preferences.getBoolean("preference_display_endgame_dialog", true) ? onBitmap : offBitmap);
	}
}

/*
 * Flips the boolean preference that matches the clicked view, reading it with a default of true,
 * and then calls applySettings. Clicks on any other id change nothing.
 */
package eu.bl.hexxagon;

import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Preferences;

public class SettingsClickListener implements View.OnClickListener {
	protected SettingsClickListener () {
	}

	@Override
	public void onClick (View v) {
		String key = null;
		
		switch (v.getId()) {
			case R.id.item_sfx: {
				key = "sound_sound";
				break;
			}
			
			case R.id.item_music: {
				key = "sound_music";
				break;
			}
	
			case R.id.item_controls: {
				key = "display_tutorial";
				break;
			}
	
			case R.id.item_dialogs: {
				key = "preference_display_endgame_dialog";
				break;
			}
		}

		if (key != null) {
			boolean old = Preferences.getBoolean(key, true);
			Preferences.putBoolean(key, !old);
			BaseApplication.instance.applySettings();
		}
	}
}

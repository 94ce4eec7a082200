/*
 * Sets up the zen lobby on game mode 3, refreshes the board shown by the hud and attaches
 * ZenHelpClickListener to the main item. Picking a menu item stores its kind and starts play.
 */
package eu.bl.hexxagon;

import android.os.Bundle;
import android.view.View;

import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class ZenGameActivity extends LobbyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) {
			return;
		}
		
		game = (Game)GameStateManager.instance.findMode(3);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_zen);
	
		hud.updateBoard();
		findViewById(R.id.item_main).setOnClickListener(new ZenHelpClickListener(this));
	}
	
	@Override
	protected final void onMenuItemClick(View view, int itemPosition, Object itemInfo) {
		game.saveSelection(null, ((ItemInfo)itemInfo).kind);
		playGame(null);
	}
}

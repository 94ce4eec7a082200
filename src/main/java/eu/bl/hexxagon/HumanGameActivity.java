/*
 * Sets up the two-player lobby on game mode 6. The main item shows instructions and a turn count
 * taken from lastSelection, and TurnToggleListener handles clicks on it. refresh rewrites that
 * count, and picking a menu item stores its kind and starts play.
 */
package eu.bl.hexxagon;

import android.os.Bundle;
import android.view.View;

import eu.talrolor.common.graphics.ItemView;

import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class HumanGameActivity extends LobbyActivity {
	@Override
	protected void onCreate(Bundle savedState) {
		if (shouldAbortCreate(savedState)) {
			return;
		}
		
		// The player count starts at 2 and is stored in lastSelection before super.onCreate. The
		// instructions text and refresh both show lastSelection.
		lastSelection = 2;
		game = (Game)GameStateManager.instance.findMode(6);
		
		super.onCreate(savedState);
		setContentView(R.layout.game_instructions);
		
		ItemView firstPlayerView = (ItemView)findViewById(R.id.item_main);
		firstPlayerView.setMainText0(getResources().getString(R.string.game_instructions_human));
		firstPlayerView.setMainText1(getResources().getString(R.string.game_instructions_numturns, lastSelection));
		findViewById(R.id.item_main).setOnClickListener(new TurnToggleListener(this));
	}
	
	@Override
	public final void refresh() {
		ItemView firstPlayerView = (ItemView)findViewById(R.id.item_main);
		// The item may be absent from the current layout, so the text is only updated when it is
		// found.
		if (firstPlayerView != null) {
			firstPlayerView.setMainText1(getResources().getString(R.string.game_instructions_numturns, lastSelection));
		}
		super.refresh();
	}
	
	@Override
	protected final void onMenuItemClick(View view, int itemPosition, Object itemInfo) {
		game.saveSelection(null, ((ItemInfo)itemInfo).kind);
		playGame(null);
	}
}

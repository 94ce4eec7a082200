package eu.bl.hexxagon;

import android.os.Bundle;
import android.view.View;

import unnamed.GameStateManager;

public class PuzzleGameActivity extends LobbyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) {
			return;
		}
		
		GameStateManager manager = GameStateManager.instance;

		game = (Game)manager.findMode(2);
		
		int defaultPuzzleId = game.loadBox().index;
		Bundle extras = getIntent().getExtras();
		// With no extras or no key, the current box id is used. saveSelection runs only for a
		// different box, so reopening the current one leaves the game as it is.
		int puzzleId = (extras != null ? extras.getInt("eu.bl.default", defaultPuzzleId) : defaultPuzzleId);
		
		if (puzzleId != defaultPuzzleId) {
			game.saveSelection(manager.puzzle.getBox(puzzleId), 0);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_puzzle);
	}
	
	@Override
	protected final void onMenuItemClick(View view, int itemPosition, Object itemInfo) {
		// The clicked position is passed through unchanged as the second saveSelection argument.
		game.saveSelection(hud.box, itemPosition + 0);
		playGame(null);
	}
}

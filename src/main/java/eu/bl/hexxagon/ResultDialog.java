/*
 * Shows the result of the mode 2 game. The constructor styles the items and fills in placeholder
 * texts. Each time the window gains focus, it fills in the outcome title, the star mark, the box
 * name and the level thumbnail from the current game state.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileSheet;

import unnamed.GameStateManager;
import unnamed.ItemInfo;

public class ResultDialog extends OptionsDialog {
	public ResultDialog (Context context, int theme) {
		super(context, 2, theme);
		((ItemView) findViewById(R.id.container)).setMainImage(RenderCache.loadBitmap(R.drawable.bg_wins));
		
		ItemView extraItem = (ItemView) findViewById(R.id.extra_item);
		extraItem.applyStyle(R.style.ItemView_Large_Inverse);
		extraItem.setVisibility(View.INVISIBLE);
		((ItemView) findViewById(R.id.result_item)).applyStyle(R.style.ItemView_Large);
		
		Resources res = context.getResources();
		ItemView winsItem = (ItemView) findViewById(R.id.status_item);
		winsItem.setMainText0(res.getString(R.string.title_undefined));
		winsItem.setMinor1Text0(res.getString(R.string.label_box));
		winsItem.setMinor2Text0(res.getString(R.string.loading));
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			Context context = getOwnerActivity();
			Resources res = context.getResources();
			int titleId;

			Game g = ((Game) GameStateManager.instance.findMode(2));

			int scoreId = 1 << g.player;
			
			boolean ready = g.isReady();
			// If the game is not finished, the mask becomes ~scoreId, which never contains the
			// player's bit, so the third title is chosen. For player 1, scoreId is 2: a mask of 2
			// gives the player title, 6 gives the neutral title and 4 gives the overmind title.
			int mask = (ready ? g.getMask() : ~scoreId);
			
			if (mask == scoreId) {
				titleId = R.string.stats_title_player;
			} else if ((mask & scoreId) != 0) {
				titleId = R.string.stats_title_neutral;
			} else {
				titleId = R.string.stats_title_overmind;
			}
			
			((ItemView) findViewById(R.id.title)).setMainText0(res.getString(titleId));
			ItemView winsItem = (ItemView) findViewById(R.id.status_item);

			TileSheet markSheet = RenderCache.getTileSheet(R.id.atlas_star_puzzle);
			((ItemView) findViewById(R.id.result_item)).drawMainOverlay(markSheet, g.getStoredValue() - 1);
			g.bindCell(winsItem, g.player, 1);
			// The box shown is the one at cursorX.
			winsItem.setMinor1Text1(GameStateManager.instance.puzzle.getBox(g.cursorX).name);

			ItemInfo o = ((BoardView) BaseApplication.instance.levelBoard).loadBoard(g.getLevel());
			markSheet = RenderCache.getTileSheet(R.id.atlas_board_thumbnails);
			// Without the thumbnail sheet, both the image and the level label are cleared.
			if (markSheet != null) {
				winsItem.drawMainOverlay(markSheet, o.kind);
				winsItem.setMinor2Text1(o.label);
			} else {
				winsItem.setMainImage(null);
				winsItem.setMinor2Text1(null);
			}
		}
	}
}

/*
 * Shows the summary of the mode 6 game. The constructor styles the items and shows a loading text.
 * Each time the window gains focus, it picks a title from the winner mask and draws the level
 * thumbnail and label.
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

public class StatsDialog extends OptionsDialog {
	public StatsDialog (Context context, int theme) {
		super(context, 6, theme);
		((ItemView) findViewById(R.id.container)).setMainImage(RenderCache.loadBitmap(R.drawable.bg_stats));
		
		ItemView extraItem = (ItemView) findViewById(R.id.extra_item);
		extraItem.applyStyle(R.style.ItemView_Large_Inverse);
		extraItem.setVisibility(View.INVISIBLE);

		Resources res = context.getResources();
		ItemView statusItem = (ItemView) findViewById(R.id.status_item);
		statusItem.setMinor1Text0(res.getString(R.string.loading));
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			Context context = getOwnerActivity();
			Resources res = context.getResources();
			int titleId;
			Game g = ((Game) GameStateManager.instance.findMode(6));

			// Each single-bit mask names one sole leader: 2 is player 1, 4 is player 2 and 8 is
			// player 3. Ties, or an all-zero board that gives 14, fall through to neutral. getMask
			// is read whether or not the game is finished.
			switch (g.getMask()) {
				case 2: {
					titleId = R.string.stats_title_red;
					break;
				}

				case 4: {
					titleId = R.string.stats_title_green;
					break;
				}

				case 8: {
					titleId = R.string.stats_title_blue;
					break;
				}
				
				default: {
					titleId = R.string.stats_title_neutral;
					break;
				}
			}
			((ItemView) findViewById(R.id.title)).setMainText0(res.getString(titleId));
			ItemView statusCell = ((ItemView) findViewById(R.id.status_item));

			ItemInfo o = ((BoardView) BaseApplication.instance.levelBoard).loadBoard(g.getLevel());
			TileSheet markSheet = RenderCache.getTileSheet(R.id.atlas_board_thumbnails);
			// Without the thumbnail sheet, both the image and the label are cleared.
			if (markSheet != null) {
				statusCell.drawMainOverlay(markSheet, o.kind);
				statusCell.setMinor1Text1(o.label);
			} else {
				statusCell.setMainImage(null);
				statusCell.setMinor1Text1(null);
			}
		}
	}
}

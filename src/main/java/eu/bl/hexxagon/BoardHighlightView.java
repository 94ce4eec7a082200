/*
 * Fills the selected cell's row, column and the diagonal through it with the background colour, as
 * this board view's overlay drawing step. Nothing is drawn while selectedX is negative. Each line
 * is found by stepping in from both board edges past cells whose flags are 2, then drawing every
 * cell between the two stops with drawCell.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class BoardHighlightView extends HexBoardView {
	public BoardHighlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void drawOverlay(Canvas canvas) {
		if (selectedX < 0)
			return;
		
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);

		int k, x, y;

		// Horizontal/vertical highlight; disabled cells (flags 2) are trimmed from both ends
		y = selectedY;

		x = 0;
		k = columns - 1;

		// Only disabled cells at the ends are trimmed. Disabled cells between drawn cells are still
		// drawn.
		while (x < columns && cells[x][y].flags == 2)
			x++;

		while (k > 0 && cells[k][y].flags == 2)
			k--;

		while (x <= k) {
			drawCell(x, y, canvas, paint, 2);
			x++;
		}

		x = selectedX;

		y = 0;
		k = rows - 1;

		while (y < rows && cells[x][y].flags == 2)
			y++;

		while (k > 0 && cells[x][k].flags == 2)
			k--;

		while (y <= k) {
			drawCell(x, y, canvas, paint, 2);
			y++;
		}

		// Diagonal highlight
		x = selectedX - selectedY;

		if (x >= 0) {
			y = 0;
		} else {
			y = -x;
			x = 0;
		}

		while (x < columns && y < rows && cells[x][y].flags == 2) {
			x++;
			y++;
		}

		if (columns - x < rows - y) {
			k = columns - x;
		} else {
			k = rows - y;
		}
		k--;

		while (k > 0 && cells[x + k][y + k].flags == 2) {
			k--;
		}

		k = k + x;

		while (x <= k) {
			drawCell(x, y, canvas, paint, 2);

			x++;
			y++;
		}
	}
}

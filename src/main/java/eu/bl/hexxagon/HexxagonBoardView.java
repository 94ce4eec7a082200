package eu.bl.hexxagon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import java.util.Vector;

import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileFrame;
import eu.talrolor.common.graphics.TileSheet;

public final class HexxagonBoardView extends BoardHighlightView
{
    public Bitmap[] tileBitmaps = null;

	public HexxagonBoardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
	    // The board is a 9x9 grid. A cell's value lives at index y * 9 + x.
	    this.rows = 9;
	    this.columns = 9;
	    this.backgroundColor = -2138009456;
	    this.tileBitmaps = new Bitmap[6];
	}
	
	@Override
	public final void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Disable the corner cells outside the hexagon
		int n = 4;
		// Row i loses 4 - i cells at each of two opposite corners. That is 4 + 3 + 2 + 1 = 10
		// cells per corner, so 61 of the 81 cells remain.
		for(int i = 0; i < n; i++){
			for(int j = 0; j < n - i; j++){
				cells[8 - j][i].flags = 2;
				cells[j][8 - i].flags = 2;
			}
		}
	}
    
    // Paints the possible moves
	@Override
	public final boolean drawPossibleMoves(Canvas canvas)
	{
		if(!super.drawPossibleMoves(canvas))
			return false;
		
		this.paint.setStrokeWidth(2);
		
		Game game = this.getGamePosition();
		int i;
		Vector moves = game.pendingMoves;
		for (i = moves.size() - 1; i >= 0; i--)
		{
			// For each possible move, mark the target hole
			Point move = (Point) moves.get(i);
			int tx = move.x;
			int ty = move.y;
			int color = 0xFFF7C746;
			
			// targets next to the piece being moved get a different colour
			if(((tx - moveFromX) * (ty - moveFromY) == 0 && Math.abs(tx - moveFromX + ty - moveFromY) == 1)
			|| ((tx - moveFromX) == (ty - moveFromY)) && Math.abs(tx - moveFromX) == 1)
				color = 0xFF85C700;
			
			paint.setColor(color);
			super.drawCell(tx, ty, canvas, paint, 0);

			paint.setAlpha(95);
			super.drawCell(tx, ty, canvas, paint, 1);
		}

		return true;
	}

	// Rebuilds the pieces from the current game position
	@Override
	public final void resetBoard(){
		super.updateDrawTime();
		int x, y;
	
		Game game = this.getGamePosition();
		
		// Get the images for the tiles
		RenderCache cache = RenderCache.instance;
		TileFrame tile1 = cache.getFrame(0, 1, 0);
		TileFrame tile2 = cache.getFrame(0, 2, 0);
		TileFrame tile3 = cache.getFrame(0, 3, 0);
		
		// Initialize animated pieces to a default state
		for (y = 0; y < 9; y++){
			for (x = 0; x < 9; x++){
				AnimatedPiece piece = cells[x][y];
				// Every cell starts disabled. Only cell values 0 to 3 re-enable it, so any other value
				// leaves the cell off.
				piece.flags = 2;
				piece.setPrimary(null, 0, drawTime);
				piece.setSecondary(null, 0, drawTime, 0, 0, null);
				switch(game.cells[(y * 9) + x]){
					case 0:
						piece.flags = 0;
						piece.setPrimary(null, 0, drawTime);
						break;
					case 1: 
						piece.flags = 0;
						piece.setPrimary(tile1, 0, drawTime);
						break;
					case 2:
						piece.flags = 0;
						piece.setPrimary(tile2, 0, drawTime);
						break;
					case 3:
						piece.flags = 0;
						piece.setPrimary(tile3, 0, drawTime);
						break;
					default:
						break;
					}
			}
		}
		
		// The bitmap slots are emptied before super.resetBoard() and refilled from the first six
		// sheets afterwards. This requires at least six sheets in tile set 0.
		for(int i = 0; i < 6; i++){
		    tileBitmaps[i] = null;
		}
		
		super.resetBoard();

		TileSheet[] sheets = RenderCache.instance.tileSets[0].sheets;		
		for(int i = 0; i < 6; i++){
			tileBitmaps[i] = sheets[i].getBitmap();
		}
	}

}

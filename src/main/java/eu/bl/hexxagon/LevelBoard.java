/*
 * Lays out the hexagonal board image and decodes the level definitions. onGeometryChanged finds
 * the pixel bounds of the on-board cells from the base-class vectors, sizes the tile and the board
 * to fit them, and paints the background multiplied by a grid into surface. It then calls
 * loadLevels, which turns each string in the levels array into a LevelData holding a header of
 * flags and colours and a 9 by 9 cell table padded with -1.
 */
package eu.bl.hexxagon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.Codec;
import eu.talrolor.common.graphics.RenderCache;

public final class LevelBoard extends HexTile {
	public Bitmap surface, background;
	public int tileWidth, tileHeight;

	public LevelBoard (boolean stateful) {
		super(stateful);
	}

	@Override
	public final void onGeometryChanged (int clientWidth, int clientHeight, int boardWidth, int boardHeight) {
		super.onGeometryChanged(clientWidth, clientHeight, boardWidth, boardHeight);
		
		// The origin puts the top-left corner of the 61 cells (|x - y| <= 4) at 0, and one tile
		// spans them all.
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int y = 0; y < 9; y++) {
			for (int x = Math.max(0, y - 4); x <= Math.min(8, y + 4); x++) {
				// Each cell's pixel position is a combination of the two basis vectors, vecX and
				// vecY, from the base class.
				int px = vecXx * x + vecYx * y, py = vecXy * x + vecYy * y;
				minX = Math.min(minX, px);
				maxX = Math.max(maxX, px);
				minY = Math.min(minY, py);
				maxY = Math.max(maxY, py);
			}
		}
		// Negating the minimums moves the smallest position to 0. The minimums start at 0, so the
		// origin is never negative.
		originX = -minX;
		originY = -minY;
		// The positions mark cell corners, so one extra cell size is added to make the farthest
		// cell fit.
		this.boardWidth = tileWidth = maxX - minX + cellWidth;
		this.boardHeight = tileHeight = maxY - minY + cellHeight;
		background = RenderCache.findBitmap(R.id.image_background);
		
		surface = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
		// With DENSITY_NONE, the platform does not rescale this bitmap for screen density when it
		// is drawn.
		surface.setDensity(Bitmap.DENSITY_NONE);
		
		Canvas canvas = new Canvas(surface);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		paint.setColor(0xFFFFFFFF);
		canvas.drawBitmap(background, 0, 0, paint);
		// MULTIPLY darkens the background wherever the grid is dark, and a white grid leaves the
		// background unchanged.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		Rect r = new Rect(0, 0, tileWidth, tileHeight);
		Bitmap b = RenderCache.instance.loadBitmap(R.drawable.bg_grid, 0, true);
		if (b != null) {
			// The grid is stretched over the whole tile. If it fails to load, only the background
			// is drawn.
			canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), r, paint);
		}
		
		// Levels are decoded again on every geometry change.
		loadLevels();
	}

	/**
	 * Each decoded level starts with a 15-byte header: a special flag, two indexes, then four RGB
	 * triples packed as 0xRRGGBB. After the header come the 61 cell bytes.
	 */
	public final void loadLevels () {
		String s;
		LevelData level;
		String[] levelNames = BaseApplication.instance.getResources().getStringArray(R.array.levels);
		
		boards = new LevelData[levelNames.length];

		for (int i = 0, count = boards.length; i < count; i++) {
			s = levelNames[i];
			
			int[] table = new int[9 * 9];
			byte[] levelData = Codec.decode(s);
			int j = 0, k = 0;
			byte max = 0;
			int v;
			
			level = new LevelData();
			
			level.kind = i;
			level.enabled = true;

			level.rows = 9;
			level.columns = 9;
			// The label is the text after the first '-'. If there is no '-', indexOf returns -1
			// and the label is the whole string.
			level.label = "" + s.substring(s.indexOf('-') + 1);
			level.special = (levelData[j++] != 0);
			level.primaryIndex = levelData[j++];
			level.secondaryIndex = levelData[j++];
			
			level.colorMain = ((levelData[j++] & 0xFF) << 16) +
								((levelData[j++] & 0xFF) << 8) +
								(levelData[j++] & 0xFF);
			
			level.colorAlt = ((levelData[j++] & 0xFF) << 16) +
								((levelData[j++] & 0xFF) << 8) +
								(levelData[j++] & 0xFF);
			
			level.colorLight = ((levelData[j++] & 0xFF) << 16) +
								((levelData[j++] & 0xFF) << 8) +
								(levelData[j++] & 0xFF);
			
			level.colorDark = ((levelData[j++] & 0xFF) << 16) +
								((levelData[j++] & 0xFF) << 8) +
								(levelData[j++] & 0xFF);
			
			level.cellValues = table;
			boards[i] = level;
			
			// upper half of the hexagon: rows grow from 5 to 8 cells, padded on the right
			for (int iy = 0; iy < 4; iy++) {
				for (v = 5 + iy; v > 0; v--) {
					// max tracks the highest cell value, which becomes the side count. Bytes are
					// signed, and max starts at 0.
					if (max <= levelData[j]) {
						max = levelData[j];
					}
					table[k++] = levelData[j++];
				}
				// Row iy = 0 has 5 cells and 4 padding cells; row 3 has 8 cells and 1 padding
				// cell. This makes 26 cells in total.
				for (v = 4 - iy; v > 0; v--) {
					table[k++] = -1;
				}
			}
			
			// lower half: rows shrink from 9 to 5 cells, padded on the left
			for (int iy = 0; iy < 5; iy++) {
				// Lower row iy = 0 has no padding and 9 cells, and row 4 has 4 padding cells and 5
				// cells. Together with the upper rows this reaches 61 cells and 81 table slots.
				for (v = iy; v > 0; v--) {
					table[k++] = -1;
				}
				for (v = 9 - iy; v > 0; v--) {
					if (max <= levelData[j]) {
						max = levelData[j];
					}
					table[k++] = levelData[j++];
				}
			}
			
			level.sides = max;
		}
	}
}

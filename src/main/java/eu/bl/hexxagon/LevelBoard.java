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

/**
 * Board view for level data: builds a tile-sized surface from the background and grid, then
 * decodes every level from the levels string array.
 */
public final class LevelBoard extends HexTile {
	public LevelBoard (boolean stateful) {
		super(stateful);
	}

	@Override
	public final void onGeometryChanged (int clientWidth, int clientHeight, int boardWidth, int boardHeight) {
		super.onGeometryChanged(clientWidth, clientHeight, boardWidth, boardHeight);
		
		originX = inset - 9 * columns;
		originY = 9 * rows;
		maxX = originX - tileWidth;
		
		// A new surface is created on every geometry change, sized to exactly one tile.
		surface = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
		surface.setDensity(Bitmap.DENSITY_NONE);
		
		Canvas canvas = new Canvas(surface);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		
		paint.setColor(0xFFFFFFFF);
		canvas.drawBitmap(background, 0, 0, paint);
		// The background goes down with the normal mode. Every later draw multiplies, so the grid
		// darkens the background rather than covering it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		Rect r = new Rect(0, 0, tileWidth, tileHeight);
		Bitmap b = RenderCache.instance.loadBitmap(R.drawable.bg_grid, 0, true);
		// If the grid bitmap cannot be loaded, the surface keeps only the background.
		if (b != null) {
			canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), r, paint);
		}
		
		loadLevels();
	}

	/**
	 * Decoded layout per level: special flag, sprite, theme, four 3-byte RGB colors (15 header
	 * bytes), then 61 cell values (5+6+7+8 + 9+8+7+6+5). Cells off the hexagon become -1 in the
	 * 9x9 table.
	 */
	public final void loadLevels () {
		String s;
		LevelData level;
		String[] levelNames = BaseApplication.instance.getResources().getStringArray(R.array.levels);
		
		levels = new LevelData[levelNames.length];

		for (int i = 0, count = levels.length; i < count; i++) {
			s = levelNames[i];
			
			int[] table = new int[9 * 9];
			byte[] levelData = Codec.decode(s);
			int j = 0, k = 0;
			byte max = 0;
			int v;
			
			level = new LevelData();
			
			level.index = i;

			level.height = 9;
			level.width = 9;
			// The name is the text after the first '-'. With no '-', indexOf gives -1 and the
			// whole string is kept.
			level.name = "" + s.substring(s.indexOf('-') + 1);
			level.special = (levelData[j++] != 0);
			level.sprite = levelData[j++];
			level.theme = levelData[j++];
			
			// Masking stops negative bytes from sign-extending. For example, bytes 0x12, 0xAB,
			// 0x56 give 0x12AB56. No alpha byte is stored.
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
			
			level.cells = table;
			levels[i] = level;
			
			// upper half of the hexagon: rows grow from 5 to 8 cells, padded on the right
			for (int iy = 0; iy < 4; iy++) {
				for (v = 5 + iy; v > 0; v--) {
					// max keeps the largest signed cell byte across both halves.
					if (max <= levelData[j]) {
						max = levelData[j];
					}
					table[k++] = levelData[j++];
				}
				for (v = 4 - iy; v > 0; v--) {
					table[k++] = -1;
				}
			}
			
			// lower half: rows shrink from 9 to 5 cells, padded on the left
			for (int iy = 0; iy < 5; iy++) {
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
			
			level.maxValue = max;
		}
	}
}

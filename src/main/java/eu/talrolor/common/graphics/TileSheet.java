package eu.talrolor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.lang.ref.SoftReference;

import eu.bl.common.base.BaseApplication;

/**
 * TileSheet is a bitmap container with scaling and tile access methods.
 * TileSheet is the first rendering access point to this bitmap source.
 * Instances of this class are given to tile frames what is necessary to render them.
 * The resource name gives the tile layout, format is "suffix_cxN",
 * where 'c' means columns count and 'N' means tiles count.
 * So an example name for "nine sliced" tiling can be drawable/shadow_3x9.png.
 */
public final class TileSheet {
	// private
	private SoftReference			cachedBitmap;		// ref of result bitmap, it is equalized with bitmap
	private Bitmap					bitmap;				// fixed bitmap
	// public - init
	public TileSheet				parent;				// optional source of the unscaled bitmap
	public int						columns;
	public int[]					tileX;
	public int[]					tileY;
	public int						tileWidth;
	public int						tileHeight;
	public int						tileCount;
	public int						width;
	public int						height;
	public int						resId;
	public int						altResId;			// optional alternate resource
	// private - static
	private static Rect				tmpSrcRect	= new Rect();
	private static Rect				tmpDstRect	= new Rect();
	private static SoftReference	emptyRef	= new SoftReference(null);

/**
 * Same as the four-argument form without a source dpi: the sheet is scaled by
 * RenderCache.densityDpi / 240.
 */
public TileSheet(int resourceId){
	this(resourceId, 0);
}

public TileSheet(int resourceId, int alternateId) {
	resId = resourceId;
	altResId = alternateId;
	readTileLayout();
	// The size is scaled by densityDpi / 240 and rounded to nearest: a width of 100 at 480 dpi
	// gives (48000 + 120) / 240 = 200.
	int scaledWidth = (width * RenderCache.densityDpi + 120) / 240;
	int scaledHeight = (height * RenderCache.densityDpi + 120) / 240;
	// A tile never grows past its size as read from the resource, even when the sheet is scaled
	// up.
	tileWidth = scaledWidth < tileWidth ? scaledWidth : tileWidth;
	tileHeight = scaledHeight < tileHeight ? scaledHeight : tileHeight;
	width = scaledWidth;
	height = scaledHeight;
	computeOffsets();
}

public TileSheet(int resourceId, int alternateId, int sourceDpi, int density) {
	resId = resourceId;
	altResId = alternateId;
	readTileLayout();
	// The width is scaled by screenWidth * sourceDpi / (320 * density) and rounded; density must
	// be non-zero.
	int scaledWidth = (RenderCache.screenWidth * sourceDpi * width + 160 * density) / (320 * density);
	// The height follows the scaled width so the aspect ratio is kept, rounded: width 100, height
	// 50, scaled width 200 gives (10000 + 50) / 100 = 100.
	int scaledHeight = (scaledWidth * height + width / 2) / width;
	tileWidth = scaledWidth < tileWidth ? scaledWidth : tileWidth;
	tileHeight = scaledHeight < tileHeight ? scaledHeight : tileHeight;
	width = scaledWidth;
	height = scaledHeight;
	computeOffsets();
}

public final boolean isAlphaFormat() {
	// When no bitmap can be built, the sheet reports an alpha format.
	Bitmap bitmap = (this.bitmap != null) ? this.bitmap : (Bitmap) cachedBitmap.get();
	if (bitmap == null) {
		bitmap = buildTiledBitmap();
		if (bitmap == null)
			return true;
	}
	// Only RGB_565 counts as opaque; every other config is reported as alpha.
	return bitmap.getConfig() != Bitmap.Config.RGB_565;
}

/**
 * @return  drawable bitmap with existing tile columns and rows.
 * @note    do not use directly, getBitmap() returns proper result.
 */
protected final Bitmap buildTiledBitmap() {
	// Source order is this sheet's soft cache, then the parent's cached bitmap, then the main
	// resource, or the alternate when altResId is positive.
	Bitmap tileSheetBitmap = (Bitmap) cachedBitmap.get();
	try {
		// Under low memory a collection is requested before a new bitmap is decoded.
		if (RenderCache.lowMemory && (tileSheetBitmap == null))
			System.gc();
		if (tileSheetBitmap == null)
			// resources suppliers
			tileSheetBitmap = parent != null && parent.cachedBitmap.get() != null ?
					(Bitmap) parent.cachedBitmap.get() :
					altResId <= 0 ? RenderCache.instance.decodeBitmap(resId, 0, true) :
						RenderCache.instance.decodeAlternate(resId, altResId, 0);
		// Rows round up: 9 tiles in 3 columns give 3 rows, and 10 tiles give 4.
		int rowCount = (tileCount + columns - 1) / columns;
		// The sheet is rebuilt when the source is not exactly columns x rows tiles of the current
		// tile size. It is also rebuilt when the source is opaque but not RGB_565; the copy is
		// then made in RGB_565.
		if (tileSheetBitmap.getWidth() != (this.tileWidth * columns) ||
			tileSheetBitmap.getHeight() != (this.tileHeight * rowCount) ||
			!tileSheetBitmap.hasAlpha() && tileSheetBitmap.getConfig() != Bitmap.Config.RGB_565)
		{
			// rescaled copy of the original
			final Bitmap tiledBitmap = Bitmap.createBitmap(columns * this.tileWidth, rowCount * this.tileHeight,
					tileSheetBitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			// helper objects
			final Canvas tmpCanvas = new Canvas(tiledBitmap);
			final Paint tmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			// SRC replaces destination pixels, alpha included, instead of blending over them.
			tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			Canvas secondTmpCanvas = null;
			Bitmap secondTmpBitmap = null;
			Rect secondTmpDstRect = null;
			// These are the per-tile sizes in the source, which may differ from the scaled tile
			// size.
			final int tileOldWidth = tileSheetBitmap.getWidth() / columns;
			final int tileOldHeight = tileSheetBitmap.getHeight() / rowCount;
			// a large downscale goes through a half-size intermediate bitmap
			if (tileOldWidth > this.tileWidth * 3 && tileOldHeight > this.tileHeight * 3) {
				// Both source tile sides must exceed three times the target. Each tile then
				// shrinks in two filtered steps through a half-size bitmap instead of one large
				// step.
				secondTmpBitmap = Bitmap.createBitmap(tileOldWidth / 2, tileOldHeight / 2, Bitmap.Config.ARGB_8888);
				secondTmpCanvas = new Canvas(secondTmpBitmap);
				secondTmpDstRect = new Rect(0, 0, tileOldWidth / 2, tileOldHeight / 2);
			}
			// set of tiles's source rects
			final Rect tmpSrcRect = new Rect(0, 0, tileOldWidth, tileOldHeight);
			final Rect tmpDstRect = new Rect(0, 0, this.tileWidth, this.tileHeight);
			// draw columns and rows from the first
			for (int row = 0; row < rowCount; ++row)
				for (int col = 0; col < columns; ++col) {
					tmpSrcRect.offsetTo(col * tileOldWidth, row * tileOldHeight);
					tmpDstRect.offsetTo(col * this.tileWidth, row * this.tileHeight);
					if (secondTmpBitmap != null) {
						// The intermediate bitmap is reused for every tile, so it is cleared
						// first.
						secondTmpBitmap.eraseColor(0);
						secondTmpCanvas.drawBitmap(tileSheetBitmap, tmpSrcRect, secondTmpDstRect, tmpPaint);
						tmpCanvas.drawBitmap(secondTmpBitmap, secondTmpDstRect, tmpDstRect, tmpPaint);
					} else
						tmpCanvas.drawBitmap(tileSheetBitmap, tmpSrcRect, tmpDstRect, tmpPaint);
				}
			// The canvases are pointed at the shared empty bitmap so they no longer hold the
			// bitmaps they drew into.
			tmpCanvas.setBitmap(RenderCache.instance.defaultBitmap);
			if (secondTmpBitmap != null) {
				secondTmpCanvas.setBitmap(RenderCache.instance.defaultBitmap);
				RenderCache.instance.releaseBitmap(secondTmpBitmap);
			}
			// The parent's cached bitmap is left alone because the parent still draws from it. Any
			// other source is released once it has been copied.
			if (tileSheetBitmap != null && (parent == null || parent.cachedBitmap.get() != tileSheetBitmap))
				RenderCache.instance.releaseBitmap(tileSheetBitmap);
			tileSheetBitmap = tiledBitmap;
		}
		// A fixed bitmap is replaced only when one is already set. Otherwise the result is held
		// only by the soft reference, and is rebuilt on a later access once reclaimed.
		if (cachedBitmap.get() != tileSheetBitmap) {
			cachedBitmap = new SoftReference(tileSheetBitmap);
			if (bitmap != null)
				bitmap = tileSheetBitmap;
		}
	} catch (OutOfMemoryError e) {
		throw e;
	} catch (NullPointerException e) {
		throw e;
	}
	return tileSheetBitmap;
}

/**
 * Tiles become half the sheet size. Width and height stay unchanged, so the next build downscales
 * each tile into a grid of half size.
 */
public final void halveTiles() {
	tileWidth = width / 2;
	tileHeight = height / 2;
	computeOffsets();
	buildTiledBitmap();
}

/**
 * Parses "name_CxN" from the resource name: "shadow_3x9" gives 3 columns and 9 tiles. A name with
 * no 'x' after the last slash is a single tile. The text after that 'x' must be a decimal number.
 */
protected final void readTileLayout() {
	String resourceName = BaseApplication.instance.getResources().getResourceName(resId);
	int slash = resourceName.lastIndexOf('/');
	int indOfX = resourceName.lastIndexOf('x');
	int indOfUS = indOfX > slash ? resourceName.lastIndexOf('_', indOfX - 1) : -1;
	int numColumns = indOfUS != -1 ? Integer.parseInt(resourceName.substring(indOfUS + 1, indOfX)) : 0;
	if (numColumns <= 0)
		numColumns = 1;
	int tiles = indOfX > slash ?
			Integer.parseInt(resourceName.substring(indOfX + 1)) :
				numColumns;
	// There are always at least as many tiles as columns: "_4x2" yields 4 tiles.
	if (tiles <= numColumns)
		tiles = numColumns;
	this.tileCount = tiles;
	this.columns = numColumns;
	this.tileX = new int[tiles];
	this.tileY = new int[tiles];
	BitmapFactory.Options tiledBitmapDimensions = RenderCache.instance.decodeBounds(resId);
	// These are per-tile sizes from the decoded bounds: a 300x300 image named "_3x9" gives tiles
	// of 100x100.
	this.width = tiledBitmapDimensions.outWidth / this.columns;
	this.height = tiledBitmapDimensions.outHeight / ((this.tileCount + this.columns - 1) / this.columns);
	// When the bounds give no size, the full decoded bitmap size is used as the tile size, and
	// that bitmap is freed at once.
	if (this.width <= 0 || this.height <= 0) {
		Bitmap tiledBitmap = RenderCache.instance.decodeBitmap(resId, 0, false);
		this.width = tiledBitmap.getWidth();
		this.height = tiledBitmap.getHeight();
		tiledBitmap.recycle();
	}
	this.tileWidth = this.width;
	this.tileHeight = this.height;
	// The cache starts empty, so the first access builds the bitmap.
	cachedBitmap = emptyRef;
}

/**
 * Tile origins in the scaled grid: in 3 columns, tile 4 sits at column 1, row 1.
 */
protected final void computeOffsets() {
	for (int i = 0; i < tileCount; ++i) {
		tileX[i] = (i % columns) * tileWidth;
		tileY[i] = (i / columns) * tileHeight;
	}
}

/**
 * @param canvas  target canvas
 * @param screenX  left position in pixels on screen
 * @param screenY  top position in pixels on screen
 * @param screenXOffset  width of the drawn tile on screen
 * @param screenYOffset  height of the drawn tile on screen
 * @param tileIndex  index of the tile in the sheet
 * @param tileStyle  paint to draw tile
 */
public final void drawTile( final Canvas canvas, final int screenX, final int screenY,
		final int screenXOffset, final int screenYOffset, int tileIndex, final Paint tileStyle) {
	// An index at or past tileCount wraps around.
	if (tileIndex >= tileCount)
		tileIndex %= tileCount;
	final int srcLeft = tileX[tileIndex];
	final int srcTop = tileY[tileIndex];
	// helpers computed
	final Rect clientRect = tmpSrcRect;
	final Rect screenRect = tmpDstRect;
	// Both rects are static and shared by all sheets, so drawTile must not run on two threads at
	// once.
	clientRect.left = srcLeft;
	clientRect.top = srcTop;
	clientRect.right = clientRect.left + tileWidth;
	clientRect.bottom = clientRect.top + tileHeight;
	screenRect.left = screenX;
	screenRect.top = screenY;
	screenRect.right = screenRect.left + screenXOffset;
	screenRect.bottom = screenRect.top + screenYOffset;
	// The fixed bitmap wins; otherwise the soft cache is used, or the bitmap is rebuilt. Nothing
	// is drawn when no bitmap results.
	Bitmap clientBitmap = bitmap != null ? bitmap : (Bitmap) cachedBitmap.get();
	if (clientBitmap == null)
		if ((clientBitmap = buildTiledBitmap()) == null)
			return;
	canvas.drawBitmap(clientBitmap, clientRect, screenRect, tileStyle);
}

/**
 * Same lookup as drawTile: fixed bitmap, then soft cache, then a rebuild.
 */
public final Bitmap getBitmap() {
	Bitmap clientBitmap = bitmap != null ? bitmap : (Bitmap) cachedBitmap.get();
	if (clientBitmap == null)
		clientBitmap = buildTiledBitmap();
	return clientBitmap;
}
}

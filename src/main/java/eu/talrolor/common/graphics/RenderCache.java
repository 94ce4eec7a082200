package eu.talrolor.common.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * The application's one cache of graphics, created by its initialize(): screen metrics, the tile
 * sets of each theme, sheets and bitmaps by resource id, ItemView styles, bitmap loading, the
 * rendered board backdrop and shared scratch objects.
 */
public class RenderCache {
	public static RenderCache			instance;
	// set by the application before the cache is created
	public static int					detailLevel;
	public static float					borderRatio;
	public static float					shadowRatio;
	// screen metrics
	public static int					screenWidth;
	public static int					screenSize;
	public static float					density;
	public static int					densityDpi;
	public static int					panelWidth;
	public static int					panelHeight;
	public static int					defaultWidth;
	public static int					defaultHeight;
	public static boolean				lowMemory;
	// tile sets of the active theme, of the default theme, and of every theme by slot
	public TileSet[]					tileSets;
	public TileSet[]					defaults;
	protected TileSet[][]				themes;
	public int							theme;
	public int							themeStamp;
	// the board rendered by submit, in the coordinates of the game screen
	public Bitmap						backdrop;
	// shared scratch objects; the canvas is parked on defaultBitmap between uses
	public final RectF					tmpRectF	= new RectF();
	public final Rect					tmpRect		= new Rect();
	public final Bitmap					defaultBitmap;
	public final Canvas					canvas;
	public final Paint					sharedPaint;
	public final Paint					bitmapPaint;
	public final Paint					maskedPaint;
	public final Paint					maskOverlayPaint;
	// private
	private Context						context;
	private SparseArray<TileSheet>		sheets		= new SparseArray<TileSheet>();
	private SparseArray<Bitmap>			viewBitmaps	= new SparseArray<Bitmap>();
	private SparseArray<Bitmap>			drawables	= new SparseArray<Bitmap>();
	private SparseArray<StyleSpec>		styles		= new SparseArray<StyleSpec>();
	private static ColorFilter			disabledFilter;

public RenderCache(Context context) {
	this.context = context;
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	screenWidth = metrics.widthPixels;
	screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
	density = metrics.density;
	densityDpi = metrics.densityDpi;
	// A player's state panel is a third of the width and half as high; its backgrounds fill it.
	defaultWidth = panelWidth = screenWidth / 3;
	defaultHeight = panelHeight = screenWidth / 6;
	lowMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
	defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	canvas = new Canvas(defaultBitmap);
	sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	// The mask goes down first; this paint keeps the source only where the mask is.
	maskedPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	maskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	// Fills the holes of a source inside the mask with white.
	maskOverlayPaint = new Paint();
	maskOverlayPaint.setColor(Color.WHITE);
	maskOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
}

// ----- themes and tile sets -----

public final void ensureCapacity(int themeCount, int slotCount) {
	int oldThemes = themes != null ? themes.length : 0;
	int oldSlots = tileSets != null ? tileSets.length : 0;
	if (themeCount > oldThemes || slotCount > oldSlots) {
		TileSet[][] grown = new TileSet[Math.max(themeCount, oldThemes)][Math.max(slotCount, oldSlots)];
		TileSet[] active = new TileSet[grown[0].length];
		for (int i = 0; i < oldThemes; ++i)
			System.arraycopy(themes[i], 0, grown[i], 0, oldSlots);
		if (tileSets != null)
			System.arraycopy(tileSets, 0, active, 0, oldSlots);
		themes = grown;
		tileSets = active;
		defaults = themes[0];
	}
}

/**
 * Stores the set of a theme's slot; an active set is also put in use at once.
 */
public final void setTileSet(int slot, int themeIndex, boolean active, TileSet set) {
	themes[themeIndex][slot] = set;
	if (active)
		tileSets[slot] = set;
}

public final boolean supportsThemes() {
	return themes.length > 1;
}

/**
 * Puts the theme's tile sets in use; the new stamp tells the board to render again.
 */
public final void setTheme(int themeIndex) {
	theme = themeIndex;
	System.arraycopy(themes[themeIndex], 0, tileSets, 0, tileSets.length);
	++themeStamp;
}

/**
 * Frame index of the color list key in the set's slot, or null when there is none.
 */
public final TileFrame getFrame(int slot, int key, int index) {
	ArrayList frames = (ArrayList) tileSets[slot].colorLists.get(key);
	return frames != null && index < frames.size() ? (TileFrame) frames.get(index) : null;
}

public final TileFrame getFrame(int key, int index) {
	return getFrame(0, key, index);
}

// ----- registries by id -----

public final void putSheet(int id, TileSheet sheet) {
	sheets.put(id, sheet);
}

public static TileSheet getTileSheet(int id) {
	return instance.sheets.get(id);
}

public final void putViewBitmap(int id, Bitmap bitmap) {
	viewBitmaps.put(id, bitmap);
}

public static Bitmap findBitmap(int id) {
	return instance.viewBitmaps.get(id);
}

public final void putDrawable(int resId, Bitmap bitmap) {
	drawables.put(resId, bitmap);
}

/**
 * The bitmap of a drawable, loaded at screen scale on first use and kept.
 */
public static Bitmap getBitmap(int resId) {
	return getBitmap(resId, 2);
}

public static Bitmap getBitmap(int resId, int mode) {
	Bitmap bitmap = instance.drawables.get(resId);
	if (bitmap == null)
		instance.drawables.put(resId, bitmap = instance.loadBitmap(resId, mode, false));
	return bitmap;
}

/**
 * A fresh bitmap of a drawable at screen scale, not kept (large backgrounds).
 */
public static Bitmap loadBitmap(int resId) {
	return instance.loadBitmap(resId, 2, false);
}

/**
 * Style of an ItemView, built once per style id; none for id 0.
 */
public final StyleSpec getStyle(int resId) {
	StyleSpec style = styles.get(resId);
	if (style == null && resId != 0)
		styles.put(resId, style = new StyleSpec(context, resId));
	return style;
}

// ----- loading -----

public final BitmapFactory.Options decodeBounds(int resId) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inJustDecodeBounds = true;
	options.inScaled = false;
	BitmapFactory.decodeResource(context.getResources(), resId, options);
	return options;
}

/**
 * Mode 0 decodes the pixels as they are, 1 lets the platform scale them to the screen density;
 * bit 16 asks for RGB_565. A purgeable bitmap may be dropped and decoded again by the platform.
 */
public final Bitmap decodeBitmap(int resId, int mode, boolean purgeable) {
	BitmapFactory.Options options = new BitmapFactory.Options();
	options.inScaled = (mode & 15) == 1;
	options.inPurgeable = purgeable;
	options.inPreferredConfig = (mode & 16) != 0 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
	return BitmapFactory.decodeResource(context.getResources(), resId, options);
}

/**
 * The main resource with the alpha of the alternate one, stretched over it.
 */
public final Bitmap decodeAlternate(int resId, int altResId, int mode) {
	Bitmap source = decodeBitmap(resId, mode, true);
	Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
	Bitmap alpha = decodeBitmap(altResId, mode, false);
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	new Canvas(bitmap).drawBitmap(alpha, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
	source.recycle();
	alpha.recycle();
	return bitmap;
}

/**
 * Mode 2 scales by the screen width as the tile sets do: the art is three times its size on a
 * 320 px wide screen.
 */
public final Bitmap loadBitmap(int resId, int mode, boolean purgeable) {
	Bitmap bitmap = decodeBitmap(resId, mode, purgeable);
	if ((mode & 15) == 2 && bitmap != null) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * screenWidth + 480) / 960,
				(bitmap.getHeight() * screenWidth + 480) / 960, true);
		if (scaled != bitmap)
			bitmap.recycle();
		bitmap = scaled;
	}
	return bitmap;
}

public final Bitmap loadScaled(int resId, int width, int height) {
	Bitmap bitmap = decodeBitmap(resId, 0, false);
	Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
	if (scaled != bitmap)
		bitmap.recycle();
	return scaled;
}

/**
 * The bitmap of a tile sheet (with its alternate) scaled as TileSheet does for that dpi ratio.
 */
public final Bitmap loadTiled(int resId, int altResId, int resDpi, int resDensity) {
	return new TileSheet(resId, altResId, resDpi, resDensity).getBitmap();
}

/**
 * Builds the registered sheets' bitmaps now rather than at their first draw, when the detail level
 * reaches level or when forced.
 */
public final void preload(int level, boolean force) {
	if (force || detailLevel >= level)
		for (int i = 0; i < sheets.size(); ++i)
			sheets.valueAt(i).getBitmap();
}

public final void releaseBitmap(Bitmap bitmap) {
	bitmap.recycle();
}

// ----- filters and transforms -----

/**
 * Grey at half opacity, for disabled and locked items.
 */
public static ColorFilter getDisabledFilter() {
	if (disabledFilter == null) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0f);
		matrix.getArray()[18] = .5f;
		disabledFilter = new ColorMatrixColorFilter(matrix);
	}
	return disabledFilter;
}

/**
 * Filters a mutable bitmap in place.
 */
public static void applyColorFilter(Bitmap bitmap, ColorFilter filter) {
	Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
	Paint paint = new Paint();
	paint.setColorFilter(filter);
	bitmap.eraseColor(0);
	instance.canvas.setBitmap(bitmap);
	instance.canvas.drawBitmap(copy, 0f, 0f, paint);
	instance.canvas.setBitmap(instance.defaultBitmap);
	copy.recycle();
}

/**
 * A new bitmap turned a quarter clockwise; width and height swap.
 */
public static Bitmap rotate(Bitmap bitmap) {
	Matrix matrix = new Matrix();
	matrix.setRotate(90f);
	return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
}

// ----- board rendering -----

/**
 * Adds the sprite of pieces[index], and of highlights[index] when there is one. labels are the
 * interned command names and mode picks one: "cells" stamps the images at every board cell
 * (negative scales), any other draws them once. step is the gap between repeats of a background.
 */
public static void buildSprites(ArrayList sprites, int index, TypedArray pieces, TypedArray highlights,
		String[] labels, int mode, int step) {
	boolean cells = mode >= 0 && mode < labels.length && labels[mode] == "cells";
	int[] resIds = {pieces.getResourceId(index, 0), index < highlights.length() ? highlights.getResourceId(index, 0) : 0};
	for (int i = 0; i < 2; ++i)
		if (i == 0 || resIds[i] != 0) {
			PaintState sprite = new PaintState();
			sprite.bitmap = resIds[i] != 0 ? getBitmap(resIds[i]) : null;
			sprite.scaleX = sprite.scaleY = cells ? -1 : 1;
			sprite.stepX = sprite.stepY = step;
			sprites.add(sprite);
		}
}

/**
 * Renders the sprites into backdrop, the size of the screen. A sprite with cell positions is
 * stamped at each: its bitmap cut to maskBitmap, or maskBitmap alone in the tint. Rotation 2 draws
 * the bitmap once, centred where its matrix puts the origin. Any other repeats it over the whole
 * backdrop.
 */
public final void submit(ArrayList sprites) {
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	if (backdrop == null || backdrop.getWidth() != metrics.widthPixels || backdrop.getHeight() != metrics.heightPixels)
		backdrop = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
	backdrop.eraseColor(0);
	Canvas target = new Canvas(backdrop);
	Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	for (Object item : sprites) {
		PaintState sprite = (PaintState) item;
		Bitmap bitmap = sprite.bitmap;
		paint.setColor(sprite.tint | 0xff000000);
		paint.setAlpha((int) (sprite.alpha * 255));
		paint.setXfermode(sprite.xfermode);
		if (sprite.pixelBuffer != null) {
			Bitmap mask = sprite.maskBitmap;
			if (bitmap != null) {
				Bitmap cell = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
				canvas.setBitmap(cell);
				canvas.drawBitmap(mask, 0f, 0f, null);
				tmpRect.set(0, 0, cell.getWidth(), cell.getHeight());
				canvas.drawBitmap(bitmap, null, tmpRect, maskedPaint);
				canvas.setBitmap(defaultBitmap);
				mask = cell;
			}
			IntBuffer positions = sprite.pixelBuffer;
			for (int i = 0; i + 1 < positions.limit(); i += 2)
				target.drawBitmap(mask, positions.get(i), positions.get(i + 1), paint);
		} else if (bitmap != null && sprite.rotation == 2) {
			target.save();
			target.concat(sprite.matrix);
			target.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
			target.restore();
		} else if (bitmap != null) {
			for (int y = sprite.originY; y < backdrop.getHeight(); y += bitmap.getHeight() + sprite.stepY)
				for (int x = sprite.originX; x < backdrop.getWidth(); x += bitmap.getWidth() + sprite.stepX)
					target.drawBitmap(bitmap, x, y, paint);
		}
	}
}
}

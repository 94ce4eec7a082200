/*
 * Draws one tile of a TileSheet's bitmap, sized by the sheet times a scale factor, as an Android
 * Drawable. The obtain methods reconfigure a passed-in TileDrawable in place instead of allocating
 * a new one. configure sets the sheet, source rect and bounds, then setFrame moves the source rect
 * to the chosen tile. A Paint is created only when filtering, alpha or a color filter needs one.
 */
package eu.talrolor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class TileDrawable extends Drawable {

public static TileDrawable obtain(TileSheet sheet, int frame, float scale, final Drawable source) {
	// A negative frame yields no drawable and leaves the source untouched.
	if (frame < 0)
		return null;
	if (source instanceof TileDrawable) {
		((TileDrawable) source).configure(sheet, frame, scale);
		return (TileDrawable) source;
	} else
		return new TileDrawable(sheet, frame, scale);
}

public static TileDrawable obtain(TileSheet sheet, int frame, final Drawable source) {
	return obtain(sheet, frame, 1f, source);
}

protected TileSheet	sheet;
protected int		frame;
protected Rect		srcRect		= new Rect();
protected Paint		paint;
protected float		scale		= 1f;

public TileDrawable(TileSheet sheet, int frame, float scale) {
	this();
	configure(sheet, frame, scale);
}

public TileDrawable() {}

public final void configure(TileSheet tileSheet, int tileFrame, float frameScale) {
	sheet = tileSheet;
	scale = frameScale;
	if (sheet == null) {
		frame = tileFrame;
		srcRect.set(0, 0, 0, 0);
		setBounds(0, 0, 0, 0);
	} else {
		srcRect.set(0, 0, sheet.tileWidth, sheet.tileHeight);
		setFrame(tileFrame);
		// Bounds round the scaled size to the nearest pixel: width 45 at scale 1.5 gives (int)
		// 68.0 = 68.
		setBounds(0, 0, (int) (sheet.width * frameScale + .5f), (int) (sheet.height * frameScale + .5f));
		// Filtering is turned on when the scale is not 1 or the sheet's tile size differs from its
		// drawn size; once on, it stays on.
		if (frameScale != 1f || tileSheet.width != tileSheet.tileWidth || tileSheet.height != tileSheet.tileHeight) {
			if (paint == null)
				paint = new Paint();
			paint.setFilterBitmap(true);
		}
	}
	invalidateSelf();
}

public final void setFrame(int tileFrame) {
	frame = tileFrame;
	if (sheet != null) {
		// An out-of-range frame draws tile 0 while the frame field keeps the requested value; with
		// 4 columns, frame 6 sits at column 2, row 1.
		if (tileFrame >= sheet.tileCount)
			tileFrame = 0;
		int x = tileFrame % sheet.columns;
		int y = tileFrame / sheet.columns;
		// forced drawing, do not check valid tile
		srcRect.offsetTo(x * sheet.tileWidth, y * sheet.tileHeight);
		invalidateSelf();
	}
}

@Override
public final void draw(Canvas canvas) {
	Bitmap bitmap = sheet != null ? sheet.getBitmap() : null;
	if (bitmap != null) {
		Rect destination = getBounds();
		canvas.drawBitmap(sheet.getBitmap(), srcRect, destination, paint);
	}
}

@Override
public final int getOpacity() {
	Bitmap bitmap = sheet != null ? sheet.getBitmap() : null;
	// The drawable is opaque only when a bitmap exists and has no alpha; without one it draws
	// nothing.
	return bitmap == null ? PixelFormat.TRANSPARENT : bitmap.hasAlpha() ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
}

@Override
public final void setAlpha(int alpha) {
	// At full opacity with no Paint yet, none is made, so drawBitmap keeps receiving null.
	if (paint == null && alpha != 255)
		paint = new Paint();
	if (paint != null)
		paint.setAlpha(alpha);
}

@Override
public final void setColorFilter(ColorFilter colorFilter) {
	if (paint == null && colorFilter != null)
		paint = new Paint();
	if (paint != null)
		paint.setColorFilter(colorFilter);
}

@Override
public final int getIntrinsicWidth() {
	return sheet != null ? (int) (sheet.width * scale + .5f) : 0;
}

@Override
public final int getIntrinsicHeight() {
	return sheet != null ? (int) (sheet.height * scale + .5f) : 0;
}
}

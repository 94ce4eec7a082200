/*
 * Builds a box's size, margins, corner radius, shadow and two color specs from four
 * space-separated attribute strings, each number counting as a hundredth of the unit size. A
 * positive corner radius also yields a rounded outline path and an ALPHA_8 mask, drawn through the
 * shared RenderCache canvas and paint. A square box with a shadow gets only a rectangular path.
 * requiredHeight sums the vertical extent from these values.
 */
package eu.talrolor.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import eu.bl.common.base.ParseUtil;

/**
 * Box style read from a typed array; a rounded box keeps its outline path and an alpha mask.
 */
public class BoxLayout {
	public static final ColorSpec	DEFAULT_STYLE	= new ColorSpec();
	public float					width;
	public float					height;
	public float					offsetX;
	public float					topMargin;
	public float					cornerRadius;
	public float					shadowRadius;
	public float					shadowDx;
	public float					shadowDy;
	public int						shadowColor;
	public ColorSpec				primaryStyle;
	public ColorSpec				secondaryStyle;
	public Path						outlinePath;
	public Bitmap					maskBitmap;

BoxLayout(final float unitSize, TypedArray layoutStyle, int baseLayoutIndex) {
	// Every number field is a percentage of unitSize: with unitSize 300, a width field of 40
	// becomes 40 * 3 = 120.
	final float scaleSize = unitSize * .01f;
	// The limit -1 keeps empty fields, so a blank or double-spaced string yields an empty field
	// and Integer.parseInt throws NumberFormatException.
	String[] size = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex]).split("\\ ", -1);
	this.width = (size.length > 0 ? Integer.parseInt(size[0]) : 0) * scaleSize;
	this.height = (size.length > 1 ? Integer.parseInt(size[1]) : 0) * scaleSize;
	String[] outerMargin = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex + 1]).split("\\ ", -1);
	this.offsetX = (outerMargin.length > 0 ? Integer.parseInt(outerMargin[0]) : 1) * scaleSize;
	this.topMargin = (outerMargin.length > 1 ? Integer.parseInt(outerMargin[1]) : 1) * scaleSize;
	String[] padding = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex + 2]).split("\\ ", -1);
	this.cornerRadius = (padding.length > 0 ? Integer.parseInt(padding[0]) : 0) * scaleSize;
	this.shadowRadius = (padding.length > 1 ? Integer.parseInt(padding[1]) : 0) * scaleSize;
	this.shadowDx = (padding.length > 2 ? Integer.parseInt(padding[2]) : 0) * scaleSize;
	this.shadowDy = (padding.length > 3 ? Integer.parseInt(padding[3]) : 0) * scaleSize;
	// The first character of the fifth field is dropped before hex parsing; with no fifth field
	// the shadow is opaque black.
	this.shadowColor = padding.length > 4 ? ParseUtil.hexColor(padding[4].substring(1)) : 0xff000000;
	String[] border = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex + 3]).split("\\ ", -1);
	this.primaryStyle = new ColorSpec(scaleSize, border, 0);
	// Without a second color group the secondary style is the same object as the primary one.
	this.secondaryStyle = border.length > 3 ? new ColorSpec(scaleSize, border, 3) : this.primaryStyle;
	if (this.cornerRadius > 0f) {
		// rounded box: outline path and alpha mask
		outlinePath = new Path();
		RectF shapeRect = RenderCache.instance.tmpRectF;
		shapeRect.set(0, 0, this.width, this.height);
		outlinePath.addRoundRect(shapeRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
		// One extra pixel each way keeps the fractional right and bottom edges inside the mask.
		maskBitmap = Bitmap.createBitmap((int) this.width + 1, (int) this.height + 1, Bitmap.Config.ALPHA_8);
		final Canvas tmpCanvas = RenderCache.instance.canvas;
		tmpCanvas.setBitmap(maskBitmap);
		tmpCanvas.drawPath(outlinePath, RenderCache.instance.sharedPaint);
		// Rebinding the shared canvas drops its hold on maskBitmap before other code draws with
		// it.
		tmpCanvas.setBitmap(RenderCache.instance.defaultBitmap);
	} else if (this.shadowRadius > 0f) {
		// bordered box: outline path only
		outlinePath = new Path();
		outlinePath.addRect(0, 0, this.width, this.height, Path.Direction.CW);
	}
}

public final float requiredHeight() {
	float h = 0f;
	// The negated tests also reject NaN sizes, so a box without a positive size needs zero height.
	if (!(width <= 0f) && !(height <= 0f)) {
		h = topMargin + height + shadowDy + shadowRadius;
		// The focused image shifts down by its offset, which is never counted less than DEFAULT_STYLE's.
		float stroke = DEFAULT_STYLE.offsetY > primaryStyle.offsetY ? DEFAULT_STYLE.offsetY : primaryStyle.offsetY;
		h += !(stroke > 0f) ? 0f : stroke;
	}
	return h;
}
}

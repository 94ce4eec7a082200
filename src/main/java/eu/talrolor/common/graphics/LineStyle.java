package eu.talrolor.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Paint;

/**
 * Placement of one text line or layer, read from the string "flags top left right align": flags
 * is decimal or 0x hex, top and the left and right insets are hundredths of unitSize, align is
 * "left", "center" or "right" (left when missing).
 */
public class LineStyle {
	public int							flags;
	public float						top;
	public float						left;
	public float						right;
	public Paint.Align					align;

/**
 * Line n of a layout reads the string at slot + n.
 */
LineStyle(final float scaleSize, TypedArray layoutStyle, int slot, int line) {
	String[] f = layoutStyle.getString(StyleSpec.attrIndex[slot + line]).split("\\ ", -1);
	flags = f.length > 0 ? Integer.decode(f[0]) : 0;
	top = (f.length > 1 ? Integer.parseInt(f[1]) : 0) * scaleSize;
	left = (f.length > 2 ? Integer.parseInt(f[2]) : 0) * scaleSize;
	right = (f.length > 3 ? Integer.parseInt(f[3]) : 0) * scaleSize;
	align = f.length > 4 ? Paint.Align.valueOf(f[4].toUpperCase()) : Paint.Align.LEFT;
}
}

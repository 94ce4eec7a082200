package eu.talrolor.common.graphics;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import eu.bl.common.base.ParseUtil;

/**
 * Look of an image box in one state (focused or pressed), read from the fields "colors dx dy":
 * colors is "#glow#multiply#add" (the shadow colour in that state, then a lighting filter over
 * the image), dx and dy shift the image by hundredths of unitSize.
 */
public class ColorSpec {
	public float						offsetX;
	public float						offsetY;
	public int							glowColor	= 0xff000000;
	public ColorFilter					colorFilter;

/**
 * The normal state: no shift, no filter.
 */
public ColorSpec() {}

public ColorSpec(float scaleSize, String[] f, int base) {
	String[] colors = (f.length > base ? f[base] : "").split("\\#", -1);
	glowColor = ParseUtil.colorAt(colors, 1, glowColor);
	int multiply = ParseUtil.colorAt(colors, 2, 0xffffff);
	int add = ParseUtil.colorAt(colors, 3, 0);
	if ((multiply & 0xffffff) != 0xffffff || (add & 0xffffff) != 0)
		colorFilter = new LightingColorFilter(multiply, add);
	offsetX = (f.length > base + 1 ? Integer.parseInt(f[base + 1]) : 0) * scaleSize;
	offsetY = (f.length > base + 2 ? Integer.parseInt(f[base + 2]) : 0) * scaleSize;
}
}

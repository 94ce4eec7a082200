package eu.talrolor.common.graphics;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import eu.bl.common.base.ParseUtil;

public class TextShade {
	public float						offsetX;
	public float						offsetY;
	public int							colorTop;
	public int							colorMiddle;
	public int							colorBottom;
	public Shader						shader;

TextShade(float sizeUnit, String[] style, int base, boolean deflt, Paint.FontMetrics metrics) {
	this.offsetX = style.length > base + 1 ? Integer.parseInt(style[base + 1]) * sizeUnit : 0f;
	this.offsetY = style.length > base + 2 ? Integer.parseInt(style[base + 2]) * sizeUnit : 0f;
	// Colors are separated by '#', so field 0 is empty and colors start at index 1.
	String[] colors = (style.length > base ? style[base] : "#ffffffff").split("\\#", -1);
	// Text shades default to opaque white over opaque black; the others default to white RGB with
	// zero alpha.
	this.colorTop = ParseUtil.colorAt(colors, 1, deflt ? 0xffffffff : 0xffffff);
	// The second color is the gradient end; it defaults to the top color, which means no gradient.
	int argb = ParseUtil.colorAt(colors, 2, this.colorTop);
	this.colorMiddle = ParseUtil.colorAt(colors, 3, this.colorTop);
	this.colorBottom = ParseUtil.colorAt(colors, 4, deflt ? 0xff000000 : 0xffffff);
	if (argb != this.colorTop && this.colorTop != 0xffffff) {
		// two different colors give a vertical gradient, unless the top color is the transparent default
		shader = new LinearGradient(0f, metrics.top, 0f, metrics.bottom, this.colorTop, argb, Shader.TileMode.MIRROR);
		this.colorTop = 0xffffffff;
	}
}
}

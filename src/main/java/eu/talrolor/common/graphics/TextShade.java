package eu.talrolor.common.graphics;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import eu.bl.common.base.ParseUtil;

public class TextShade {
	public float						offsetX;
	public float						offsetY;
	public int							fillColor;
	public int							strokeColor;
	public int							shadowColor;
	public Shader						shader;

TextShade(float sizeUnit, String[] style, int base, boolean deflt, Paint.FontMetrics metrics) {
	this.offsetX = style.length > base + 1 ? Integer.parseInt(style[base + 1]) * sizeUnit : 0f;
	this.offsetY = style.length > base + 2 ? Integer.parseInt(style[base + 2]) * sizeUnit : 0f;
	// Colors are separated by '#', so field 0 is empty and colors start at index 1.
	String[] colors = (style.length > base ? style[base] : "#ffffffff").split("\\#", -1);
	// Text shades default to opaque white over opaque black; the others default to white RGB with
	// zero alpha.
	this.fillColor = ParseUtil.colorAt(colors, 1, deflt ? 0xffffffff : 0xffffff);
	// The second color is the gradient end; it defaults to the fill color, which means no gradient.
	int gradientEnd = ParseUtil.colorAt(colors, 2, this.fillColor);
	this.strokeColor = ParseUtil.colorAt(colors, 3, this.fillColor);
	this.shadowColor = ParseUtil.colorAt(colors, 4, deflt ? 0xff000000 : 0xffffff);
	if (gradientEnd != this.fillColor && this.fillColor != 0xffffff) {
		// two different colors give a vertical gradient, unless the fill color is the transparent default
		shader = new LinearGradient(0f, metrics.top, 0f, metrics.bottom, this.fillColor, gradientEnd, Shader.TileMode.MIRROR);
		this.fillColor = 0xffffffff;
	}
}
}

/*
 * Derives a text style's typeface, size, padding, stroke, line metrics, shadow and four shade
 * states from space-separated attribute strings, numbers again being hundredths of the unit size.
 * Font metrics come from the shared RenderCache paint once its typeface and size are set, and they
 * feed each TextShade's gradient and the final totalHeight. Missing shades fall back to earlier
 * ones, so several fields can share one object.
 */
package eu.talrolor.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;

import eu.bl.common.base.BaseApplication;

public class TextLayout {
	// public
	public Typeface						typeface;
	public Paint.FontMetrics			metrics;
	public float						textSize;
	public float						padding;
	public float						lineHeight;
	public float						totalHeight;
	public TextShade					primaryShade;
	public TextShade					secondaryShade;
	public TextShade					focusedShade;
	public TextShade					pressedShade;
	public float						shadowDx;
	public float						shadowDy;
	public float						shadowRadius;
	public float						strokeWidth;
	// public - init
	public LineStyle					firstLine;
	public LineStyle					secondLine;

TextLayout(final float unitSize, TypedArray layoutStyle, int baseLayoutIndex) {
	final float scaleSize = unitSize * .01f;
	String[] font = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex]).split("\\ ", -1);
	// font typeface and its scale
	float fontScale = applyFont(font.length > 0 ? font[0] : "");
	// A missing size field means 100, the full unit; with unitSize 40, field 50 and font scale
	// 1.2, textSize is 50 * 0.4 * 1.2 = 24.
	textSize = (font.length > 1 ? Integer.parseInt(font[1]) : 100) * scaleSize * fontScale;
	// Padding is a percentage of textSize, not of the unit: field 10 with textSize 24 gives 2.4.
	padding = (font.length > 2 ? Integer.parseInt(font[2]) : 0) * textSize * .01f;
	// An optional fourth field is the outline stroke width.
	strokeWidth = (font.length > 3 ? Integer.parseInt(font[3]) : 0) * scaleSize;
	// metrics for entire text (for line height, padding, ...)
	Paint tmpPaint = RenderCache.instance.sharedPaint;
	tmpPaint.setTypeface(typeface);
	tmpPaint.setTextSize(textSize);
	metrics = tmpPaint.getFontMetrics();
	lineHeight = metrics.descent - metrics.ascent + padding * 2f;
	// Both lines read the same attribute index and are told apart by the last argument.
	firstLine = new LineStyle(scaleSize, layoutStyle, baseLayoutIndex + 1, 0);
	secondLine = new LineStyle(scaleSize, layoutStyle, baseLayoutIndex + 1, 1);
	String[] shadow = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex + 3]).split("\\ ", -1);
	shadowDx = (shadow.length > 1 ? Integer.parseInt(shadow[1]) : 0) * scaleSize;
	shadowDy = (shadow.length > 2 ? Integer.parseInt(shadow[2]) : 0) * scaleSize;
	shadowRadius = (shadow.length > 3 ? Integer.parseInt(shadow[3]) : 0) * scaleSize;
	primaryShade = new TextShade(scaleSize, shadow, 0, true, metrics);
	// TextShade read shadow fields 1 and 2 as offsets, but here they belong to the shadow, so the
	// primary shade's offsets are zeroed.
	primaryShade.offsetX = primaryShade.offsetY = 0f;
	// With five or more fields the secondary shade starts at field 4; otherwise it is the primary
	// object itself.
	secondaryShade = shadow.length > 4 ? new TextShade(scaleSize, shadow, 4, true, metrics) : primaryShade;
	String[] states = layoutStyle.getString(StyleSpec.attrIndex[baseLayoutIndex + 4]).split("\\ ", -1);
	// split always returns at least one field, so focusedShade is always built from the states
	// string.
	focusedShade = states.length > 0 ? new TextShade(scaleSize, states, 0, false, metrics) : primaryShade;
	pressedShade = states.length > 3 ? new TextShade(scaleSize, states, 3, false, metrics) : focusedShade;
	// totalHeight is the largest non-negative shade offset, plus bottom - descent - ascent; ascent
	// is negative.
	totalHeight = 0f;
	// Example: offsets 0, 0, 2 and 3 give 3; with ascent -20, descent 5 and bottom 6, totalHeight
	// is 3 + 6 - 5 + 20 = 24.
	totalHeight = totalHeight >= primaryShade.offsetY ? totalHeight : primaryShade.offsetY;
	totalHeight = totalHeight >= secondaryShade.offsetY ? totalHeight : secondaryShade.offsetY;
	totalHeight = totalHeight >= focusedShade.offsetY ? totalHeight : focusedShade.offsetY;
	totalHeight = totalHeight >= pressedShade.offsetY ? totalHeight : pressedShade.offsetY;
	totalHeight += metrics.bottom - metrics.descent - metrics.ascent;
}

private float applyFont(String fontStyle) {
	// The names game and logo both pick mainFont, desc picks secondaryFont and glyph smallFont.
	FontStyle headFont = fontStyle.contentEquals("game") ? BaseApplication.instance.mainFont : null;
	FontStyle descFont = fontStyle.contentEquals("desc") ? BaseApplication.instance.secondaryFont : null;
	FontStyle found = headFont != null ? headFont : descFont;
	found = found != null ? found : !fontStyle.contentEquals("glyph") ? null : BaseApplication.instance.smallFont;
	found = found != null ? found : !fontStyle.contentEquals("logo") ? null : BaseApplication.instance.mainFont;
	float fontScale = 1f;
	// An unknown name or a font without a typeface gives Typeface.DEFAULT at scale 1.
	if (found != null && found.typeface != null) {
		typeface = found.typeface;
		fontScale = found.scale;
	} else
		typeface = Typeface.DEFAULT;
	return fontScale;
}
}

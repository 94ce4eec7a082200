/*
 * Pairs a typeface with its size scale factor and one Rect allocated per instance.
 */
package eu.talrolor.common.graphics;

import android.graphics.Rect;
import android.graphics.Typeface;

public class FontStyle {
	public Typeface						typeface;
	public Rect							bounds;
	public float						scale;

public FontStyle(Typeface font, float ratio) {
	typeface = font;
	bounds = new Rect();
	scale = ratio;
}
}

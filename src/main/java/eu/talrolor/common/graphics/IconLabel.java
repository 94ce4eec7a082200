/*
 * Places a bitmap icon between the layer's left and right edges by params.align and reports its
 * bottom as the measured height.
 */
package eu.talrolor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Layer that shows a bitmap icon aligned by the style's alignment.
 */
public class IconLabel extends Layer {
	public Bitmap						icon;
	public float						iconX;

public final void setIcon(LineStyle geometry, Bitmap bitmap) {
	super.setup(geometry);
	this.icon = bitmap;
}

@Override
protected float measure() {
	float height = 0f;
	if (icon == null)
		bottom = 0f;
	else {
		iconX = params.align == Paint.Align.CENTER ? (left + right - icon.getWidth()) / 2f :
			params.align == Paint.Align.LEFT ? left : right - icon.getWidth();
		bottom = top + icon.getHeight();
		// When bit 0x40 of params.flags is set, bottom is still set but the reported height is
		// zero.
		height = (params.flags & 0x40) != 0 ? 0f : bottom;
	}
	return height;
}
}

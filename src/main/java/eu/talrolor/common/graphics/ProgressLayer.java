package eu.talrolor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Progress bar of an ItemView: the bar is drawn over the track up to value (0 to 1); a negative
 * value hides both, so the layer takes no height.
 */
public class ProgressLayer extends Layer {
	public float						value;
	public Bitmap						track;
	public Bitmap						bar;
	public float						x;
	public float						y;

public final void setup(StyleSpec style) {
	setup(style.progressBar);
	track = style.progressTrack;
	bar = style.progressFill;
	setValue(value);
}

public final void setValue(float progress) {
	value = progress;
	size = progress < 0f ? 0f : track.getHeight();
}

@Override
protected float measure() {
	x = params.align == Paint.Align.LEFT ? left : params.align == Paint.Align.RIGHT ? right - track.getWidth() :
		(left + right - track.getWidth()) / 2f;
	y = top;
	bottom = top + size;
	return measureHeight(bottom);
}
}

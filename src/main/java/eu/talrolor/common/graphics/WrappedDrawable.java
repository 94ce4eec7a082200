/*
 * Only getPadding reaches the wrapped drawable; draw, setAlpha and setColorFilter do nothing, so a
 * view that takes this as its background keeps the original insets but paints none of it.
 */
package eu.talrolor.common.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stands in for a window background: keeps its padding but draws nothing of it.
 */
public class WrappedDrawable extends Drawable {
	protected Drawable					wrapped;

public WrappedDrawable(Drawable drawable) {
	wrapped = drawable;
}

@Override
public boolean getPadding(Rect padding) {
	return wrapped.getPadding(padding);
}

@Override
public void draw(Canvas canvas) {}

@Override
public void setAlpha(int alpha) {}

@Override
public void setColorFilter(ColorFilter colorFilter) {}

/**
 * TRANSPARENT tells the framework that this drawable covers no pixels of what lies under it.
 */
@Override
public int getOpacity() {
	return PixelFormat.TRANSPARENT;
}
}

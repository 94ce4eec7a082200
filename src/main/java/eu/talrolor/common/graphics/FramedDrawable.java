package eu.talrolor.common.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable inside a rounded white frame with a shadow to the lower right. The frame and
 * the shadow are RenderCache.borderRatio and shadowRatio of a 48 dp unit; the padding keeps the
 * content inside the frame.
 */
public class FramedDrawable extends Drawable {
	protected Drawable					content;
	protected Paint						paint		= new Paint(Paint.ANTI_ALIAS_FLAG);
	protected RectF						rect		= new RectF();
	protected int						border;
	protected int						shadow;

public FramedDrawable(Drawable drawable) {
	content = drawable;
	float unit = 48f * RenderCache.density;
	border = (int) (unit * RenderCache.borderRatio + .5f);
	shadow = (int) (unit * RenderCache.shadowRatio + .5f);
}

@Override
protected void onBoundsChange(Rect bounds) {
	content.setBounds(bounds.left + border, bounds.top + border, bounds.right - border - shadow, bounds.bottom - border - shadow);
}

@Override
public boolean getPadding(Rect padding) {
	padding.set(border, border, border + shadow, border + shadow);
	return true;
}

@Override
public void draw(Canvas canvas) {
	Rect bounds = getBounds();
	rect.set(bounds.left + shadow, bounds.top + shadow, bounds.right, bounds.bottom);
	paint.setColor(0x60000000);
	canvas.drawRoundRect(rect, border, border, paint);
	rect.offset(-shadow, -shadow);
	paint.setColor(0xffffffff);
	canvas.drawRoundRect(rect, border, border, paint);
	content.draw(canvas);
}

@Override
public void setAlpha(int alpha) {
	content.setAlpha(alpha);
}

@Override
public void setColorFilter(ColorFilter colorFilter) {
	content.setColorFilter(colorFilter);
}

@Override
public int getOpacity() {
	return PixelFormat.TRANSLUCENT;
}
}

/*
 * Paints its bounds with two mirrored, repeating bitmap patterns drawn one over the other. The
 * second pattern is drawn at half of the current alpha. Both shaders share one Paint, so a colour
 * filter affects both layers, and the opacity reported is opaque only at full alpha.
 */
package eu.bl.hexxagon;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import eu.talrolor.common.graphics.RenderCache;

public class PatternDrawable extends Drawable {
	protected BitmapShader tileShaderA;
	protected BitmapShader tileShaderB;
	
	protected int alpha = 255;

	protected Paint paint = new Paint();
	
	public PatternDrawable (Bitmap tile, Bitmap scaledTile) {
		Matrix m = new Matrix();
		
		tileShaderA = new BitmapShader(tile, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		// The two layers start at one third and two thirds of the screen width. The same Matrix is
		// reset before the second shader uses it.
		m.setTranslate(RenderCache.screenWidth / 3, RenderCache.screenWidth / 3);
		tileShaderA.setLocalMatrix(m);
		tileShaderB = new BitmapShader(scaledTile, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
		m.setTranslate(2 * RenderCache.screenWidth / 3, 2 * RenderCache.screenWidth / 3);
		tileShaderB.setLocalMatrix(m);
	}
	
	@Override
	public void draw (Canvas canvas) {
		Rect r = getBounds();
		
		paint.setShader(tileShaderA);
		paint.setAlpha(alpha);
		canvas.drawRect(r, paint);

		paint.setShader(tileShaderB);
		// For example, an alpha of 255 draws the second layer at 127.
		paint.setAlpha(alpha / 2);
		canvas.drawRect(r, paint);
	}

	@Override
	public int getOpacity () {
		return alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public void setAlpha (int a) {
		// The drawable is redrawn only when the alpha actually changes.
		if (alpha != a) {
			alpha = a;
	    	invalidateSelf();
		}
	}
	
	@Override
	public void setColorFilter (ColorFilter cf) {
		paint.setColorFilter(cf);
    	invalidateSelf();
	}
}

/*
 * Plain mutable holder of bitmap, pixel, matrix, clip, scale, tint, blend and alpha state, with no
 * methods of its own.
 */
package eu.talrolor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.nio.IntBuffer;

public class PaintState {
	public Bitmap					bitmap;
	public int						originX;
	public int						originY;
	public int						stepX;
	public int						stepY;
	public IntBuffer				pixelBuffer;
	public int[]					pixels;
	public Matrix					inverseMatrix;
	public Matrix					matrix;
	public Xfermode					xfermode;
	public Bitmap					maskBitmap;
	public ColorMatrix				colorMatrix;
	/**
	 * -1 << 14 evaluates to -16384 for both clip fields.
	 */
	public int						clipLeft	= -1 << 14;
	public int						clipTop		= -1 << 14;
	public int						scaleX		= 1;
	public int						scaleY		= 1;
	public int						rotation;
	/**
	 * The default tint has a zero alpha byte with all color bits set.
	 */
	public int						tint		= 0x00ffffff;
	public int						blendFlags	= 0;
	public NinePatch				ninePatch;
	public Rect						padding;
	public float					alpha		= 1f;
}

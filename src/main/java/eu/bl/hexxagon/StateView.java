/*
 * Draws one player's status panel: an animated icon from the render cache, a line of text beside
 * it and, when a mask bitmap exists, a background cut from the shared backdrop plus a tinted
 * overlay for non-zero states. The view's id sets boardIndex, which selects the three per-state
 * frame sets and the backdrop strip. setState picks the frame set and visibility and restarts the
 * redraw tick, and scheduleFrame invalidates the icon area, reposting while the set is animated.
 * onDraw rebuilds the background through renderBackground when the game level changes.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import eu.talrolor.common.graphics.RenderCache;
import eu.talrolor.common.graphics.TileFrame;

import unnamed.GameStateManager;

public final class StateView extends TextView {
	protected Bitmap backBitmap, overlayBitmap;
	protected int lastLevel;
	protected String text;
	protected Rect textBounds;
	protected TileFrame[] frames;
	protected long startTime;
	protected WeakViewRedrawTask frameTicker;
	protected boolean hasBackground, proportionalSize, alignRight;
	protected int paddingLeft = 0, paddingRight = 0, paddingTop = 0, drawablePadding = 0;
	protected float shadowRadius = 0;
	/**
	 * Shared by every instance. It drives both the animation frame index and the repost delay,
	 * which is 1000 / 15 = 66 ms.
	 */
	public  static int frameRate = 15;
	protected int boardIndex, state;
	
	public StateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		proportionalSize = attrs.getAttributeBooleanValue(null, "proportionalSize", false);
		alignRight = (getGravity() & Gravity.RIGHT) == Gravity.RIGHT;
		textBounds = new Rect(); 
		
		// Ids other than the three player ids leave boardIndex at 0, so the frames come from set
		// 128.
		switch (getId()) {
		case R.id.state_player1:
			boardIndex = 1;
			break;
		case R.id.state_player2:
			boardIndex = 2;
			break;
		case R.id.state_player3:
			boardIndex = 3;
			break;
		}
		
		hasBackground = (RenderCache.findBitmap(R.id.image_stateview_mask) != null || RenderCache.findBitmap(R.id.image_stateview_selected) != null);
		
		frames = new TileFrame[3];
		frames[0] = RenderCache.instance.getFrame(boardIndex + 128, 0);
		frames[1] = RenderCache.instance.getFrame(boardIndex + 128, 1);
		frames[2] = RenderCache.instance.getFrame(boardIndex + 128, 2);

		// Example with panelHeight 60 and a tile height of 40: the gap of 20 gives (20 * 9 + 10) /
		// 20 = 9 for the top padding, then left and right padding become 10. drawablePadding is
		// (40 + 5) / 10 = 4 when right-aligned and (40 + 10) / 20 = 2 otherwise. The text size is
		// 26.
		if (proportionalSize) {
			int templateSize = frames[0].sheet.tileHeight;
			paddingTop = paddingLeft = paddingRight = (RenderCache.panelHeight - templateSize);
			paddingTop = paddingLeft = paddingRight = (paddingRight * 9 + 10) / 20;
			paddingLeft = ++paddingRight;
			drawablePadding = alignRight ? (templateSize + 5) / 10 : (templateSize + 10) / 20;
			
			getPaint().setTextSize(templateSize * 0.65f);
			shadowRadius = templateSize * 0.05f;
		} else {
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			drawablePadding = getCompoundDrawablePadding();
			shadowRadius = 1.3f * RenderCache.density;
		}

		startTime = SystemClock.uptimeMillis();
		frameTicker = new WeakViewRedrawTask(this);

		// Setting state 0 and empty text here makes frames[state], text and textBounds valid
		// before the first onDraw.
		setState(0);
		setText("");
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!proportionalSize) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(RenderCache.panelWidth, RenderCache.panelHeight);
		}
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			// Frames are fetched again when focus is gained, so frames replaced in the cache
			// meanwhile are used.
			RenderCache cache = RenderCache.instance;
			
			frames[0] = cache.getFrame(boardIndex + 128, 0);
			frames[1] = cache.getFrame(boardIndex + 128, 1);
			frames[2] = cache.getFrame(boardIndex + 128, 2);	
		}    
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * A value of -1 hides the view and falls back to state 0. Any other value becomes the index
	 * into frames, so it must be 0 to 2. Removing pending callbacks first keeps a single tick
	 * queued.
	 */
	public final void setState(int newState) {
		if (newState == 2) {
			state = newState;
		}
		
		int oldVisibility = getVisibility();
		int newVisibility = (newState == -1 ? View.INVISIBLE : View.VISIBLE);

		if (oldVisibility != newVisibility) {
			setVisibility(newVisibility);
		}
		
		state = (newState != -1 ? newState : 0);
		
		removeCallbacks(frameTicker);
		scheduleFrame();
	}

	public final void setText(String text) {
		this.text = text;
		// The bounds are measured once here and reused by onDraw to place and centre the text.
		getPaint().getTextBounds(this.text, 0, this.text.length(), textBounds);
		invalidate();
	}
	
	public final void scheduleFrame() {
		TileFrame frame = frames[state];
		int frameWidth = frame.sheet.tileWidth;
		int frameHeight = frame.sheet.tileHeight;
		int left = (alignRight ? getWidth() - frameWidth - paddingRight : paddingLeft);
		invalidate(left, paddingTop, left + frameWidth, paddingTop + frameHeight);
		if (frame.frameCount > 1) {
			postDelayed(frameTicker, 1000 / frameRate);
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(0xFFFFFFFF);
		
		if (hasBackground) {
			int level = ((Game)GameStateManager.instance.currentMode).getLevel();
			
			// The background is rebuilt only when it is missing or the level has changed.
			if (backBitmap == null || lastLevel != level) {
				renderBackground(level);
			}

			canvas.drawBitmap(backBitmap, 0, 0, paint);
			if (state != 0 && overlayBitmap != null) {
				canvas.drawBitmap(overlayBitmap, 0, 0, paint);
			}
		}
		
		TileFrame frame = frames[state];
		int halfWidth = frame.sheet.tileWidth / 2;
		int halfHeight = frame.sheet.tileHeight / 2;
		// left and top are the icon's centre, each offset by half a tile from the padded edge.
		int left = (alignRight ? getWidth() - halfWidth - paddingRight : paddingLeft + halfWidth);
		int top = paddingTop + halfHeight;
		// The frame index follows elapsed time: 1000 ms after startTime at 15 fps gives frame 15,
		// which for a four-frame set wraps to 15 % 4 = 3.
		frame.drawFrame(canvas, left, top, (int)(SystemClock.uptimeMillis() - startTime) * frameRate / 1000 % frame.frameCount);
		
		// The text starts drawablePadding past the icon, or when right-aligned ends that far
		// before it. The baseline sits half the text height below the icon centre.
		left = (alignRight ? getWidth() - paddingRight - frame.sheet.tileWidth - drawablePadding - textBounds.width() : paddingLeft + frame.sheet.tileWidth + drawablePadding);
		top += (textBounds.bottom - textBounds.top) / 2;
		
		paint.setColor(getTextColors().getDefaultColor());
		paint.setShadowLayer(shadowRadius, shadowRadius, shadowRadius, 0xFF000000);
		canvas.drawText(text, left, top, paint);
		// The shadow is cleared because the paint belongs to the TextView and is reused.
		paint.clearShadowLayer();
	}

	protected final void renderBackground(int level) {
		final Bitmap bitmapOverlay = RenderCache.findBitmap(R.id.image_stateview_selected);
		lastLevel = level;
		int width = getWidth();
		int height = getHeight();
		
		// A new pair of bitmaps is made only when the size changed or none exists; otherwise both
		// are cleared to transparent and reused.
		if (backBitmap == null || backBitmap.getWidth() != width || backBitmap.getHeight() != height) {
			if (backBitmap != null) {
				backBitmap.recycle();
				if (overlayBitmap != null) {
					overlayBitmap.recycle();
				}
			}
			
			backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			overlayBitmap = (bitmapOverlay != null ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null);
		} else {
			backBitmap.eraseColor(0);
			if (overlayBitmap != null) {
				overlayBitmap.eraseColor(0);
			}
		}
		
		int r, g, b;
		float[] overlayColorMatrix = null;
		int d, s;
		int[] inPixels;
		int[] srcPixels;
		int alpha, red, green, blue;
		float factor;

		r = g = b = 0;

		Bitmap bitmapBase = RenderCache.findBitmap(R.id.image_stateview_mask);
		Bitmap bitmapBg = RenderCache.instance.backdrop;
		if (bitmapBg != null && bitmapBase != null) {
			if (bitmapBase.getWidth() < width) {
				width = bitmapBase.getWidth();
			}
			if (bitmapBase.getHeight() < height) {
				height = bitmapBase.getHeight();
			}
			
			// d centres the mask horizontally in a panel. s picks this player's panel strip, so
			// boardIndex 2 starts one panelHeight further down the backdrop.
			d = (RenderCache.panelWidth - width) / 2;
			s = (RenderCache.panelHeight - height) / 2 + (boardIndex - 1) * RenderCache.panelHeight;
			
			inPixels = new int[width];
			srcPixels = new int[bitmapBg.getWidth()];
			
			// x0 and x1 clip the columns so that x + d stays inside the backdrop row. Mask pixels
			// outside that range, or in rows off the backdrop, keep their own colour.
			int x0 = (d >= 0 ? 0 : -d); 
			int x1 = (d + width < bitmapBg.getWidth() ? width : bitmapBg.getWidth() - d);
			
			for (int y = 0; y < height; y++) {
				bitmapBase.getPixels(inPixels, 0, width, 0, y, width, 1);
				
				if (y + s >= 0 && y + s < bitmapBg.getHeight()) {
					bitmapBg.getPixels(srcPixels, 0, bitmapBg.getWidth(), 0, y + s, bitmapBg.getWidth(), 1);
					for (int x = x0; x < x1; x++) {
						int basePixel = inPixels[x];
						
						alpha = basePixel & 0xFF000000;

						if (alpha != 0) {
							alpha = alpha / 0x1000000;
								
							int bgPixel = srcPixels[x + d];
							// The mask's blue channel scales the backdrop colour and the mask's
							// alpha is kept: backdrop red 200 under mask blue 128 gives 200 *
							// 0.502 + 0.5, which is stored as 100.
							factor = (basePixel & 0xFF) / 255.f;
							
							red   = (int)(((bgPixel >> 16) & 0xFF) * factor + 0.5f); red = (red >= 256 ? 255 : red); r += red;
			                green = (int)(((bgPixel >> 8 ) & 0xFF) * factor + 0.5f); green = (green >= 256 ? 255 : green); g += green;
			                blue  = (int)(((bgPixel) & 0xFF) * factor + 0.5f); blue = (blue >= 256 ? 255 : blue); b += blue;

			                inPixels[x] = (alpha * 0x1000000) + (red * 0x10000) + (green * 0x100) + blue;  
						}
					}
				}
				
				backBitmap.setPixels(inPixels, 0, width, 0, y, width, 1);
			}
		}
		
		if (bitmapOverlay != null) {
			// The channel sums become averages between 0 and 1 by dividing by the pixel count
			// times 255.
			factor = 1 / (float)(height * width * 0xFF); 
			float avgRed = r * factor;
			float avgGreen = g * factor;
			float avgBlue = b * factor;
			
			float grey = (avgRed + avgGreen + avgBlue) * 0.33f;
			float multi, offset;
			// Dark backgrounds, with grey below 0.33, get a bright tint, and lighter ones get a
			// muted tint. In the dark case, avgRed 0.2 gives 0.2 * 714 + 40 = 182.8.
			multi = (grey < 0.33f ? 2.8f : 0.6f);
			multi *= 0xFF;
			offset = (grey < 0.33f ? 40.f : -20.f);
			
			// Every output colour is the constant tint, independent of the source colour. Output
			// alpha is 0.2 times the source's red plus green plus blue, so a white source pixel
			// gets alpha 153.
			overlayColorMatrix = new float[] {
					// RR, RG,   RB,   RA, RC,
					// GR, GG,   GB,   GA, GC,
					// BR, BG,   BB,   BA, BC,
					// AR, AG,   AB,   AA, AC,
		        	0.f, 0.f, 0.f, 0.f, avgRed * multi + offset,
		        	0.f, 0.f, 0.f, 0.f, avgGreen * multi + offset,
		        	0.f, 0.f, 0.f, 0.f, offset + avgBlue * multi,
		        	0.2f, 0.2f, 0.2f, 0.f, 0.f
	        };
			
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(overlayColorMatrix));
			
			new Canvas(overlayBitmap).drawBitmap(bitmapOverlay, 0, 0, paint);
		}
	}
}

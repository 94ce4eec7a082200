/*
 * Draws a list-style item made of six text layers in three pairs, three image slots backed by
 * off-screen bitmaps, an optional progress bar and a background chosen by the style. A StyleSpec
 * fetched from RenderCache by resource id drives everything. applyStyle allocates the image
 * buffers, sets up the text and progress layers and ORs their flag bits into layoutFlags, which
 * later decides whether a size change needs a relayout and which draw passes run. Image setters
 * paint into those buffers through RenderCache's shared canvas and then invalidate only that
 * image's rectangle. onMeasure and onSizeChanged both run computeLayout, which places the images
 * and fills the LayoutInfo that every layer lays itself out against.
 */
package eu.talrolor.common.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

import eu.bl.common.base.SoundPlayer;
import eu.bl.common.base.ThemeHelper;

import unnamed.ThemeStyles;

/**
 * A view that shows up to six text layers, three images and an optional
 * progress bar, arranged by a style resource.
 */
public class ItemView extends View {

	/**
	 * Replaced only by applyStyle, and only when a non-zero id yields a different cached
	 * StyleSpec.
	 */
	protected StyleSpec style;
	/**
	 * Created the first time a style has a progress bar and kept afterwards; each later style is
	 * passed to its setup.
	 */
	protected ProgressLayer progress;

	/**
	 * Each pair shares one TextLayout from the style and is set up with index 0 or 1 of that
	 * layout.
	 */
	protected TextLayer mainText0;
	protected TextLayer mainText1;
	protected TextLayer minor1Text0;
	protected TextLayer minor1Text1;
	protected TextLayer minor2Text0;
	protected TextLayer minor2Text1;

	/**
	 * Off-screen buffers sized from the style's image boxes; null when a box has zero width, and
	 * every image helper then does nothing for that slot.
	 */
	protected Bitmap mainBitmap;
	protected Bitmap minor1Bitmap;
	protected Bitmap minor2Bitmap;

	/**
	 * Left edges computed by computeLayout; used both for drawing and for the rectangles passed to
	 * invalidate.
	 */
	protected float mainX;
	protected float minor1X;
	protected float minor2X;
	protected float backgroundX;

	/**
	 * Frames of this drawable are snapshotted into mainBitmap instead of being drawn directly in
	 * onDraw.
	 */
	protected Drawable mainDrawable;
	/**
	 * Created on the first scheduled callback, so it binds to the looper of the thread that first
	 * schedules.
	 */
	protected Handler handler;

	/**
	 * Remembers the applied background resource so restyling with the same one does not call
	 * setBackgroundResource again.
	 */
	protected int backgroundResId;
	/**
	 * OR of every layer's flag bits, plus 0x400 when the style has a normal or pressed background
	 * bitmap.
	 */
	protected int layoutFlags;
	protected boolean highlighted;

	/**
	 * Shared by all draw helpers; each one resets shadow, shader, color filter and style
	 * afterwards so the next helper starts from a plain fill.
	 */
	protected Paint paint;

	/**
	 * Played through SoundPlayer when the view is attached, if non-zero.
	 */
	public int soundEffectId;
	/**
	 * Multiplies the width offered to onMeasure, e.g. a 301 px spec at 0.5 measures as 151 px.
	 */
	public float scale;
	public LayoutInfo layoutInfo;

	public ItemView(Context context) {
		this(context, null);
	}

	public ItemView(Context context, AttributeSet attrs) {
		this(context, attrs, ThemeStyles.Theme_ItemView);
	}

	/**
	 * In edit mode this returns before anything is created, which is why onMeasure has its own
	 * edit-mode branch.
	 */
	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode()) {
			return;
		}

		scale = 1.0f;
		layoutInfo = new LayoutInfo();

		// Create layers for text
		mainText0 = new TextLayer();
		mainText1 = new TextLayer();
		minor1Text0 = new TextLayer();
		minor1Text1 = new TextLayer();
		minor2Text0 = new TextLayer();
		minor2Text1 = new TextLayer();

		// Extract initial style and apply parameters
		int initialStyleId = ThemeHelper.resolveStyle(getContext(),
				attrs != null ? attrs.getStyleAttribute() : defStyle);

		// Create paint
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeMiter(2.0f);

		// Must run after the paint and all six text layers exist, because applyStyle calls setup
		// on each layer; a style id that resolves to 0 falls back to defStyle.
		applyStyle(initialStyleId != 0 ? initialStyleId : defStyle);

		// Parse remaining attributes
		if (attrs != null) {
			// Only android:text and android:src are read here; for text, a string resource
			// reference wins over the literal value.
			int count = attrs.getAttributeCount();
			for (int i = 0; i < count; i++) {
				int name = attrs.getAttributeNameResource(i);

				switch (name) {
				case android.R.attr.text:
					int textId = attrs.getAttributeResourceValue(i, 0);
					setMainText0(textId != 0 ? getResources().getString(textId) : attrs
							.getAttributeValue(i));
					break;

				// The loaded bitmap goes through setMainImage, so it is scaled into the main image
				// box.
				case android.R.attr.src:
					setMainImage(RenderCache.instance.loadBitmap(
							attrs.getAttributeResourceValue(i, 0),
							2,
							false));
					break;
				}
			}
		}
	}

	/**
	 * Does nothing when the id is 0 or the cache returns the current style; otherwise all three
	 * buffers are reallocated, so images drawn earlier must be set again.
	 */
	public final void applyStyle(int resId) {
		StyleSpec newStyle = RenderCache.instance.getStyle(resId);
		// The buffers are one pixel larger than the truncated box size, e.g. a box 47.5 wide gives
		// (int)47.5 + 1 = 48 px.
		if (newStyle != style && resId != 0) {
			style = newStyle;

			// Allocate bitmap buffers
			mainBitmap = style.mainImage.width > 0.0f ? Bitmap.createBitmap((int)style.mainImage.width + 1, (int)style.mainImage.height + 1, Bitmap.Config.ARGB_8888) : null;
			minor1Bitmap = style.minor1Image.width > 0.0f ? Bitmap.createBitmap((int)style.minor1Image.width + 1, (int)style.minor1Image.height + 1, Bitmap.Config.ARGB_8888) : null;
			minor2Bitmap = style.minor2Image.width > 0.0f ? Bitmap.createBitmap((int)style.minor2Image.width + 1, (int)style.minor2Image.height + 1, Bitmap.Config.ARGB_8888) : null;

			// Reinitialize text layers
			mainText0.setup(style.mainTextLayout, 0);
			mainText1.setup(style.mainTextLayout, 1);
			minor1Text0.setup(style.minor1TextLayout, 0);
			minor1Text1.setup(style.minor1TextLayout, 1);
			minor2Text0.setup(style.minor2TextLayout, 0);
			minor2Text1.setup(style.minor2TextLayout, 1);

			// Reinitialize progress
			if (style.progressBar != null && progress == null) {
				progress = new ProgressLayer();
			}

			if (progress != null) {
				progress.setup(style);
			}

			// Re-calculate drawing parameters
			layoutFlags = mainText0.params.flags | mainText1.params.flags;
			layoutFlags |= minor1Text0.params.flags | minor1Text1.params.flags;
			layoutFlags |= minor2Text0.params.flags | minor2Text1.params.flags;
			layoutFlags |= progress != null ? progress.params.flags : 0;

			// Bit 0x400 tells onDraw that there is a background bitmap to paint.
			if (style.background != null || style.pressedBackground != null) {
				layoutFlags |= 0x400;
			}

			// Set background image
			if (style.backgroundResId != backgroundResId) {
				backgroundResId = style.backgroundResId;
				setBackgroundResource(style.backgroundResId);
			}

			// Box sizes and layer parameters may have changed, so measurement and layout must run
			// again.
			requestLayout();
		}
	}

	// ----- Public layout managing methods -----

	public void setHighlight(boolean on) {
		// Invalidates only on a real change; the flag picks the secondary text shade over the
		// primary one.
		if (highlighted != on) {
			highlighted = on;
			invalidate();
		}
	}

	public void setMainText0(String s) {
		setLayerText(mainText0, s);
	}

	public void setMainText1(String s) {
		setLayerText(mainText1, s);
	}

	public void setMinor1Text0(String s) {
		setLayerText(minor1Text0, s);
	}

	public void setMinor1Text1(String s) {
		setLayerText(minor1Text1, s);
	}

	public void setMinor2Text0(String s) {
		setLayerText(minor2Text0, s);
	}

	public void setMinor2Text1(String s) {
		setLayerText(minor2Text1, s);
	}

	public void setProgress(float value) {
		// Skipped without a progress layer or when the value is unchanged; the old size is read
		// before setValue so invalidateForLayer can compare it.
		if (progress != null && progress.value != value) {
			float oldSize = progress.size;

			progress.setValue(value);

			invalidateForLayer(oldSize, progress);
		}
	}

	private void setLayerText(TextLayer textLayer, String text) {
		// Skips both "null on an empty layer" and "same text again"; e.g. null on "abc" still
		// proceeds, but "abc" on "abc" does not.
		if ((text != null || textLayer.text.length() != 0)
				&& (text == null || !textLayer.text.contentEquals(text))) {
			float oldSize = textLayer.size;

			textLayer.setText(text);

			// Invalidate
			invalidateForLayer(oldSize, textLayer);
		}
	}

	/**
	 * A full requestLayout happens only when the layer's size changed, the layer has a bit of 0x84
	 * and layoutFlags has a bit of 0x60; every other case only repaints.
	 */
	private void invalidateForLayer(float oldSize, Layer layer) {
		if (oldSize != layer.size
				&& (layer.params.flags & 0x84) != 0
				&& (layoutFlags & 0x60) != 0) {
			requestLayout();
		} else {
			invalidate();
		}
	}

	// ----- Image layer methods -----

	public final void applyColorFilter(ColorFilter filter) {
		// Only the main image buffer is affected, and only its rectangle is invalidated.
		if (mainBitmap != null) {
			RenderCache.applyColorFilter(mainBitmap, filter);
			invalidateLayerRect(mainX, style.mainImage);
		}
	}

	/**
	 * A null source leaves the buffer cleared, which removes the main image.
	 */
	public void setMainImage(Bitmap sourceBitmap) {
		drawImageLayer(mainBitmap, mainX, style.mainImage, sourceBitmap);
	}

	/**
	 * A null sheet or a negative frame index only clears the buffer.
	 */
	public final void drawMainOverlay(TileSheet sheet, int frameIndex) {
		drawOverlayLayer(mainBitmap, mainX, style.mainImage, sheet, frameIndex);
	}

	public void setMinor1Image(Bitmap sourceBitmap) {
		drawImageLayer(minor1Bitmap, minor1X, style.minor1Image, sourceBitmap);
	}

	public final void drawMinor1Overlay(TileSheet sheet, int frameIndex) {
		drawOverlayLayer(minor1Bitmap, minor1X, style.minor1Image, sheet, frameIndex);
	}

	public void setMinor2Image(Bitmap sourceBitmap) {
		drawImageLayer(minor2Bitmap, minor2X, style.minor2Image, sourceBitmap);
	}

	public final void drawMinor2Overlay(TileSheet sheet, int frameIndex) {
		drawOverlayLayer(minor2Bitmap, minor2X, style.minor2Image, sheet, frameIndex);
	}

	// ----- Drawable methods -----

	public void setMainDrawableShot(Drawable drawable) {
		drawDrawableLayer(mainBitmap, mainX, style.mainImage, drawable);
	}

	/**
	 * The old drawable is detached and its pending callbacks are cancelled first, so it can no
	 * longer redraw this view; an id of 0 or a failed load clears the main image.
	 */
	public void setMainDrawable(int drawableId) {
		if (mainDrawable != null) {
			mainDrawable.setCallback(null);
			unscheduleDrawable(mainDrawable);
		}

		if (drawableId != 0) {
			mainDrawable = getResources().getDrawable(drawableId);
			if (mainDrawable != null) {
				mainDrawable.setCallback(this);
				mainDrawable.setVisible(getVisibility() == View.VISIBLE, false);
				// Bounds match the main image box so the drawable paints at the buffer's origin.
				mainDrawable.setBounds(0, 0,
						(int)style.mainImage.width,
						(int)style.mainImage.height);

				setMainDrawableShot(mainDrawable);
				return;
			}
		}

		mainDrawable = null;
		setMainImage(null);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (mainDrawable != null) {
			// The second argument restarts the drawable, unlike the initial call made in
			// setMainDrawable.
			mainDrawable.setVisible(visibility == View.VISIBLE, true);
		}
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		// Each frame change re-snapshots the drawable into mainBitmap, which invalidates only the
		// image rectangle.
		if (mainDrawable == drawable) {
			setMainDrawableShot(mainDrawable);
		} else {
			super.invalidateDrawable(drawable);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable drawable) {
		return mainDrawable == drawable || super.verifyDrawable(drawable);
	}

	@Override
	public void scheduleDrawable(Drawable drawable, Runnable what, long when) {
		// The drawable is the token, so unscheduleDrawable(drawable) can remove all callbacks
		// posted for it at once.
		if (verifyDrawable(drawable) && what != null) {
			if (handler == null) {
				handler = new Handler();
			}
			handler.postAtTime(what, drawable, when);
		}
	}

	@Override
	public void unscheduleDrawable(Drawable drawable, Runnable what) {
		if (verifyDrawable(drawable) && what != null && handler != null) {
			handler.removeCallbacks(what, drawable);
		}
	}

	@Override
	public void unscheduleDrawable(Drawable drawable) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(drawable);
		}
	}

	// ----- Measuring and invalidation methods -----

	protected final void invalidateLayerRect(float x, BoxLayout b) {
		// Picks the same state style as drawImageLayerAt so the dirty rectangle follows the offset
		// actually drawn; e.g. x 20, offsetX 2, no scroll and width 47.5 give the range 22 to 70.
		ColorSpec s = BoxLayout.DEFAULT_STYLE;

		if (isEnabled()) {
			if (isPressed()) {
				s = b.secondaryStyle;

			} else if (hasFocus() || isSelected()) {
				s = b.primaryStyle;
			}
		}

		int left = (int)(x + s.offsetX + getScrollX());
		int top = (int)(b.topMargin + s.offsetY + getScrollY());

		invalidate(left,
				top,
				left + (int)b.width + 1,
				top + (int)b.height + 1);
	}


	// ----- Drawing helper methods -----

	protected final void drawImageLayer(Bitmap destBitmap, float layerX, BoxLayout layout, Bitmap sourceBitmap) {
		// With a mask, the mask is drawn first and the source over it with the masked paint; when
		// a shadow is set and the source has alpha, the mask is drawn again on top with the
		// overlay paint.
		if (destBitmap != null) {
			// Clear
			destBitmap.eraseColor(layout.shadowRadius > 0.0f && layout.maskBitmap == null
					? Color.WHITE : Color.TRANSPARENT);

			if (sourceBitmap != null) {
				// Init
				RenderCache cache = RenderCache.instance;
				RectF rect = cache.tmpRectF;
				Canvas tmpCanvas = cache.canvas;

				// The shared canvas is pointed back at the default bitmap afterwards so it does
				// not keep drawing into this view's buffer.
				tmpCanvas.setBitmap(destBitmap);

				// Copy
				rect.set(0.0f, 0.0f, layout.width, layout.height);

				if (layout.maskBitmap != null) {
					tmpCanvas.drawBitmap(layout.maskBitmap, 0.0f, 0.0f, null);

					tmpCanvas.drawBitmap(sourceBitmap,
							null,
							rect,
							cache.maskedPaint);

					if (layout.shadowRadius > 0.0f
							&& sourceBitmap.hasAlpha()) {
						tmpCanvas.drawBitmap(layout.maskBitmap, 0.0f, 0.0f, cache.maskOverlayPaint);
					}

				} else {
					// The null source rectangle scales the whole source into the box's width and
					// height.
					tmpCanvas.drawBitmap(sourceBitmap,
							null,
							rect,
							cache.bitmapPaint);
				}

				tmpCanvas.setBitmap(cache.defaultBitmap);
			}
			// Runs even for a null source so that a cleared image disappears from the screen.
			invalidateLayerRect(layerX, layout);
		}
	}

	/**
	 * Like drawImageLayer, but the tile fills the whole buffer, which is one pixel larger than the
	 * box.
	 */
	protected final void drawOverlayLayer(Bitmap destBitmap, float layerX, BoxLayout layout, TileSheet sheet, int frameIndex) {
		if (destBitmap != null) {
			// Clear
			destBitmap.eraseColor(layout.shadowRadius > 0.0f && layout.maskBitmap == null
					? Color.WHITE : Color.TRANSPARENT);

			if (sheet != null && frameIndex >= 0) {
				// Init
				RenderCache cache = RenderCache.instance;
				Canvas tmpCanvas = cache.canvas;

				tmpCanvas.setBitmap(destBitmap);

				// Copy
				if (layout.maskBitmap != null) {
					tmpCanvas.drawBitmap(layout.maskBitmap, 0.0f, 0.0f, null);

					sheet.drawTile(tmpCanvas,
						0, 0,
						destBitmap.getWidth(),
						destBitmap.getHeight(),
						frameIndex,
						cache.maskedPaint);

					if (layout.shadowRadius > 0.0f
							&& sheet.isAlphaFormat()) {
						tmpCanvas.drawBitmap(layout.maskBitmap, 0.0f, 0.0f, cache.maskOverlayPaint);
					}

				} else {
					sheet.drawTile(tmpCanvas,
						0, 0,
						destBitmap.getWidth(),
						destBitmap.getHeight(),
						frameIndex,
						cache.bitmapPaint);
				}

				tmpCanvas.setBitmap(cache.defaultBitmap);
			}
			invalidateLayerRect(layerX, layout);
		}
	}

	/**
	 * Neither mask nor scaling is applied; the drawable paints within its own bounds.
	 */
	protected final void drawDrawableLayer(Bitmap destBitmap, float layerX, BoxLayout layout, Drawable drawable) {
		if (destBitmap != null) {
			// Clear
			destBitmap.eraseColor(layout.shadowRadius > 0.0f && layout.maskBitmap == null
					? Color.WHITE : Color.TRANSPARENT);

			if (drawable != null) {
				// Init
				RenderCache cache = RenderCache.instance;
				Canvas tmpCanvas = cache.canvas;

				tmpCanvas.setBitmap(destBitmap);

				// Copy
				drawable.draw(tmpCanvas);

				tmpCanvas.setBitmap(cache.defaultBitmap);
			}
			invalidateLayerRect(layerX, layout);
		}
	}

	// ----- Layout methods -----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode()) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize(heightMeasureSpec));
			return;
		}

		// Rounds to the nearest pixel, e.g. 301 * 0.5 + 0.5 = 151.0.
		float width = (int) (MeasureSpec.getSize(widthMeasureSpec) * scale + 0.5f);
		// maxWidth caps the width only when the parent did not demand an exact size.
		if (style.maxWidth > 0
				&& width > style.maxWidth
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = style.maxWidth;
		}

		// The height computeLayout returns is passed to each layer's measureHeight.
		float layoutHeight = computeLayout((int)width);

		float height = style.mainImage.requiredHeight();
		height = Math.max(height, mainText0.measureHeight(layoutHeight));
		height = Math.max(height, mainText1.measureHeight(layoutHeight));
		height = Math.max(height, minor1Text0.measureHeight(layoutHeight));
		height = Math.max(height, minor1Text1.measureHeight(layoutHeight));
		height = Math.max(height, minor2Text0.measureHeight(layoutHeight));
		height = Math.max(height, minor2Text1.measureHeight(layoutHeight));
		if (progress != null) {
			height = Math.max(height, progress.measureHeight(layoutHeight));
		}

		// Rounds up unless the value is already whole: 40.2 gives 41, while 40.0 stays 40.
		int measuredHeight = (int) (height + 0.999f);
		// itemHeight wins unless flag 0x20 is set and the content is taller; e.g. itemHeight 48
		// with 60 measured gives 60 with the flag and 48 without it.
		setMeasuredDimension((int)width,
			style.itemHeight >= measuredHeight
					|| (layoutFlags & 0x20) == 0 ? style.itemHeight : measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Layout is redone for the final width, which can differ from the width measured.
		if (w != oldw || h != oldh) {
			computeLayout(w);
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	/**
	 * With a background bitmap and maxWidth >= 0 the content is centred on it; e.g. width 400 and
	 * a 320 px bitmap give backgroundX 40 and content from 40 to 360.
	 */
	private float computeLayout(int width) {
		Bitmap bgBitmap = style.background;

		// Calculate component layout
		backgroundX = bgBitmap != null && style.maxWidth >= 0 ? (width - bgBitmap
				.getWidth()) / 2.0f : 0.0f;

		float contentLeft = backgroundX;
		float contentRight = width - backgroundX;

		layoutInfo.contentLeft = contentLeft;
		layoutInfo.contentRight = contentRight;

		mainX = alignX(contentLeft, contentRight, style.mainImage);
		minor1X = alignX(contentLeft, contentRight, style.minor1Image);
		minor2X = alignX(contentLeft, contentRight, style.minor2Image);

		float innerLeft = contentLeft;
		float innerRight = contentRight;

		// Calculate maximum horizontal space beside the main image
		BoxLayout mainBox = style.mainImage;

		// A main image placed from the left pushes the text area's left edge to the image's right
		// edge.
		if (mainBox.offsetX > 0.0f) {
			float right = mainX + mainBox.width;
			if (contentLeft < right) {
				innerLeft = right;
			}
		}

		// A main image placed from the right ends the text area at the image's left edge.
		if (mainBox.offsetX < 0.0f && contentRight > mainX) {
			innerRight = mainX;
		}

		// Cache calculated values
		layoutInfo.innerLeft = innerLeft;
		layoutInfo.innerRight = innerRight;
		layoutInfo.outerLeft = innerLeft;
		layoutInfo.outerRight = innerRight;

		layoutInfo.imageTop = mainBox.height > 0.0f ? mainBox.topMargin : -999.0f;
		layoutInfo.imageBottom = mainBox.height > 0.0f ? mainBox.topMargin + mainBox.height : -999.0f;

		// Calculate layer heights
		float height = mainBox.requiredHeight();

		// Every layer lays out against the same LayoutInfo, and the tallest result becomes the
		// content height.
		height = Math.max(height, mainText0.layout(layoutInfo));
		height = Math.max(height, mainText1.layout(layoutInfo));
		height = Math.max(height, minor1Text0.layout(layoutInfo));
		height = Math.max(height, minor1Text1.layout(layoutInfo));
		height = Math.max(height, minor2Text0.layout(layoutInfo));
		height = Math.max(height, minor2Text1.layout(layoutInfo));
		if (progress != null) {
			height = Math.max(height, progress.layout(layoutInfo));
		}

		return height;
	}

	/**
	 * A negative offset places the box from the right edge and a positive one from the left; zero
	 * centres it, e.g. from 40 to 360 a 64 px box gets 168.
	 */
	final float alignX(float left, float right, BoxLayout b) {
		return b.offsetX < 0.0f
			? right + b.offsetX - b.width
			: b.offsetX > 0.0f
					? left + b.offsetX
					: (right + left - b.width) * 0.5f;
	}

	@Override
	public void playSoundEffect(int soundConstant) {
		// Clicks are played through SoundPlayer; every other sound uses the default handling.
		if (soundConstant == SoundEffectConstants.CLICK) {
			SoundPlayer.play(-10);

		} else {
			super.playSoundEffect(soundConstant);
		}
	}

	// ----- Drawing methods -----

	protected final void drawTextLayers(Canvas canvas, TextLayout textLayout, int index, TextLayer layer0, TextLayer layer1) {
		// forPass decides whether a layer draws in this pass; a null result skips it.
		TextLayer l0 = layer0 != null
			? layer0.forPass(index)
			: null;

		TextLayer l1 = layer1 != null
			? layer1.forPass(index)
			: null;

		if (l0 != null || l1 != null) {
			// Extract current text style
			TextShade currentShade;

			TextShade primaryShade = textLayout.primaryShade;
			TextShade secondaryShade = textLayout.secondaryShade;

			// Determine from state which color layer to use
			if (highlighted) {
				currentShade = secondaryShade;

			} else {
				currentShade = primaryShade;
			}

			// Pressed, focused or selected states override the base shade; a color of 0xffffff in
			// the override means "use the base shade's color".
			TextShade s = currentShade;

			if (isEnabled()) {
				if (isPressed()) {
					s = textLayout.pressedShade;

				} else if (hasFocus() || isSelected()) {
					s = textLayout.focusedShade;
				}
			}

			float offsetX = s.offsetX;
			float offsetY = s.offsetY;

			// Setup
			paint.setTypeface(textLayout.typeface);
			paint.setTextSize(textLayout.textSize);

			// Setup shadow
			if (textLayout.shadowRadius > 0.0f) {
				int color = s.shadowColor != 0xffffff
						? s.shadowColor
						: currentShade.shadowColor;

				// Subtracting the state offset keeps the shadow fixed on screen while the text
				// moves by that offset.
				paint.setShadowLayer(textLayout.shadowRadius,
						textLayout.shadowDx
								- s.offsetX,
						textLayout.shadowDy
								- s.offsetY,
						color);
			}

			// Begin drawing
			if (textLayout.strokeWidth > 0.0f) {
				// The stroke is drawn before the fill so the fill covers its inner half; the
				// shadow is then cleared, so with a stroke only the stroke casts a shadow.
				paint.setShader(null);
				paint.setColor(s.strokeColor != 0xffffff ? s.strokeColor
						: currentShade.strokeColor);
				paint.setStrokeWidth(textLayout.strokeWidth);
				paint.setStyle(Paint.Style.STROKE);

				if (l0 != null) {
					l0.draw(canvas, offsetX, offsetY, paint);
				}

				if (l1 != null) {
					l1.draw(canvas, offsetX, offsetY, paint);
				}

				// End drawing
				paint.setStrokeWidth(0.0f);
				paint.setStyle(Paint.Style.FILL);
				paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
			}

			// A real fill color or a shader in the state shade switches both color and shader
			// together.
			boolean setsFill = s.fillColor != 0xffffff || s.shader != null;

			paint.setColor(setsFill ? s.fillColor : currentShade.fillColor);
			paint.setShader(setsFill ? s.shader : currentShade.shader);

			// Begin drawing
			if (l0 != null) {
				l0.draw(canvas, offsetX, offsetY, paint);
			}

			if (l1 != null) {
				l1.draw(canvas, offsetX, offsetY, paint);
			}

			// End drawing
			paint.setShader(null);
			// Resets the shared paint so later helpers do not inherit this text's color, shader or
			// shadow.
			paint.setColor(0xffffffff);
			paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
		}
	}

	protected final void drawImageLayerAt(Canvas canvas,
			BoxLayout l,
			Bitmap src,
			float layerX) {
		// Extract current box style
		ColorSpec currentStyle;

		ColorSpec defaultStyle = BoxLayout.DEFAULT_STYLE;
		ColorSpec s;

		if (isEnabled()) {
			if (isPressed()) {
				currentStyle = l.secondaryStyle;

			} else if (hasFocus() || isSelected()) {
				currentStyle = l.primaryStyle;

			} else {
				currentStyle = defaultStyle;
			}

		} else {
			currentStyle = defaultStyle;
		}
		s = currentStyle;

		float layerY = l.topMargin;

		// Setup
		if (l.shadowRadius > 0.0f) {
			// Pressed and focused states use the state's glow color; the default state uses the
			// box's shadow color.
			int color = s != defaultStyle ? s.glowColor : l.shadowColor;

			// The outline is stroked with a fully transparent color so that only its shadow shows
			// behind the image.
			paint.setColor(0);
			paint.setShadowLayer(l.shadowRadius, l.shadowDx,
					l.shadowDy, color);
			paint.setStyle(Paint.Style.STROKE);

			canvas.translate(layerX, layerY);
			canvas.drawPath(l.outlinePath, paint);
			canvas.translate(-layerX, -layerY);

			paint.setColor(0xffffffff);
			paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
			paint.setStyle(Paint.Style.FILL);
		}

		// The state's color filter tints the image and is removed right after drawing.
		paint.setColorFilter(s.colorFilter);

		// Begin drawing
		canvas.drawBitmap(src, layerX + s.offsetX,
				layerY + s.offsetY, paint);

		// End drawing
		paint.setColorFilter(null);
	}

	protected final void drawProgressLayer(Canvas canvas, ProgressLayer l) {
		float progress = l.value;
		// A negative value hides the whole bar, 0 shows only the track and 1 or more shows the
		// full bar.
		if (progress < 0.0f) {
			return;
		}

		Bitmap bg = l.track;
		float x = l.x;
		float y = l.y;

		canvas.drawBitmap(bg, x, y, paint);

		if (progress != 0.0f) {
			Bitmap fg = l.bar;
			// The bar is centred on the track.
			x += (bg.getWidth() - fg.getWidth()) / 2.0f;
			y += (bg.getHeight() - fg.getHeight()) / 2.0f;

			if (progress >= 1.0f) {
				canvas.drawBitmap(fg, x, y, paint);

			} else {
				canvas.save();
				// The clip ends at the filled fraction, e.g. a 200 px bar at x 10 with value 0.25
				// ends at 60.
				canvas.clipRect(0.0f,
						0.0f,
						x + fg.getWidth() * progress,
						y + fg.getHeight() + 10.0f);

				canvas.drawBitmap(fg, x, y, paint);

				canvas.restore();
			}
		}
	}

	// ----- Window state helper methods -----

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (soundEffectId != 0) {
			SoundPlayer.play(soundEffectId);
		}
	}

	// ----- Main draw methods -----

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();

		// Drawing order sets stacking: background, text pass 0, images, progress, then text pass
		// 1.
		if ((layoutFlags & 0x400) != 0) {
			Bitmap bgBitmap;

			// The pressed background is used for pressed, selected or focused enabled states, if
			// the style has one.
			if (isEnabled() && (isPressed() || isSelected() || hasFocus())
					&& style.pressedBackground != null) {
				bgBitmap = style.pressedBackground;

			} else {
				bgBitmap = style.background;
			}

			if (bgBitmap != null) {
				// The bitmap is drawn unscaled at backgroundX when maxWidth >= 0 or its width
				// matches; otherwise it is stretched over the whole view.
				if (style.maxWidth >= 0 || bgBitmap.getWidth() == width) {
					canvas.drawBitmap(bgBitmap, backgroundX, 0.0f, null);

				} else {
					Rect tmpRect = RenderCache.instance.tmpRect;
					tmpRect.set(0, 0, getWidth(), getHeight());
					canvas.drawBitmap(bgBitmap,
							null,
							tmpRect,
							null);
				}
			}
		}

		// Layer 0

		drawTextLayers(canvas, style.mainTextLayout, 0, mainText0, mainText1);
		drawTextLayers(canvas, style.minor1TextLayout, 0, minor1Text0, minor1Text1);
		drawTextLayers(canvas, style.minor2TextLayout, 0, minor2Text0, minor2Text1);

		// Layer 1

		if (mainBitmap != null) drawImageLayerAt(canvas, style.mainImage, mainBitmap,
				mainX);

		if (minor1Bitmap != null) drawImageLayerAt(canvas, style.minor1Image,
				minor1Bitmap,
				minor1X);

		if (minor2Bitmap != null) drawImageLayerAt(canvas, style.minor2Image,
				minor2Bitmap,
				minor2X);

		if (progress != null) drawProgressLayer(canvas, progress);

		// Layer 2

		if ((layoutFlags & 0x10) != 0) {
			drawTextLayers(canvas, style.mainTextLayout, 1, mainText0, mainText1);
			drawTextLayers(canvas, style.minor1TextLayout, 1, minor1Text0, minor1Text1);
			drawTextLayers(canvas, style.minor2TextLayout, 1, minor2Text0, minor2Text1);
		}
	}

	@Override
	public void refreshDrawableState() {
		// State-dependent shades and image styles change with the drawable state, so the view is
		// repainted.
		super.refreshDrawableState();
		invalidate();
	}
}

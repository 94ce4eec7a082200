package eu.talrolor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Simple layer of rules for drawing.
 * A list of linked TileFrames forms an animation cycle.
 */
public final class TileFrame {
	// package
	WeakReference					linked;
	// public
	public TileSheet				sheet;
	public int						frameCount;
	// protected
	protected int					firstIndex;
	protected Rect					srcRect;
	protected Rect					dstRect;
	protected int					offsetX;
	protected int					offsetY;
	protected boolean				reversed;

/**
 * Bits 16-23 of colors give the first tile and bits 8-15 the last; both are clamped to tileCount -
 * 1. Bits 0-7 are read by linkTo.
 */
public TileFrame(int colors, TileSheet itsSheet) {
	sheet = itsSheet;
	int first = colors >> 16 & 0xff;
	int last = colors >> 8 & 0xff;
	// protected for array bounds
	if (first >= sheet.tileCount)
		first = sheet.tileCount - 1;
	if (last >= sheet.tileCount)
		last = sheet.tileCount - 1;
	// single frame is available, internal sheet bounds too
	frameCount = 1 + (first > last ? first - last : last - first);
	// Frames run from the first tile to the last, inclusive. First 2, last 5 gives 4 frames
	// forward; first 5, last 2 gives 4 frames backward.
	firstIndex = first;
	reversed = first > last;
	srcRect = new Rect(0, 0, sheet.tileWidth, sheet.tileHeight);
	// The destination always has the full scaled sheet size; only its position changes per draw.
	dstRect = new Rect(0, 0, sheet.width, sheet.height);
}

public final int getFirstIndex() {
	return firstIndex;
}

/**
 * The linked frame is held by a weak reference.
 * @return  the frame assigned to cycle after this, can be null.
 */
public final TileFrame getLinked() {
	// This returns null once the linked frame has been collected.
	return linked != null ? (TileFrame) linked.get() : null;
}

/**
 * The low byte selects the frame in the list. An index out of range, or a link to this frame
 * itself, leaves the previous link unchanged.
 */
public final void linkTo(int linkedColors, ArrayList frames) {
	int linkedIndex = linkedColors & 0xff;
	if (linkedIndex < frames.size()) {
		TileFrame linked = (TileFrame) frames.get(linkedIndex);
		if (linked != this)
			this.linked = new WeakReference(linked);
	}
}

/**
 * Grows bounds to hold the frame's box centred on the offset, with one extra pixel on each side.
 */
public final void unionBounds(final Rect bounds, int offsetX, int offsetY) {
	int halfWidth = sheet.width / 2 + 1;
	int halfHeight = sheet.height / 2 + 1;
	offsetX += this.offsetX / 2;
	offsetY += this.offsetY / 2;
	bounds.union(offsetX - halfWidth, offsetY - halfHeight);
	bounds.union(offsetX + halfWidth, offsetY + halfHeight);
}

/**
 * Draw one set frame by this rules. Input coordinates are center of canvas view!
 * @param canvas  place of drawing
 * @param centerX  center view x coordinate
 * @param centerY  center view y coordinate
 * @param frameIndex  frame index in one set
 */
public final void drawFrame(final Canvas canvas, final int centerX, final int centerY, final int frameIndex) {
	// protected for array bounds
	if (frameIndex < frameCount) {
		// A single-tile sheet keeps srcRect at the origin.
		if (sheet.tileCount != 1) {
			// The index stays in the sheet because both ends of the range were clamped in the
			// constructor.
			int index = firstIndex + (reversed ? -frameIndex : frameIndex);
			int column = index % sheet.columns;
			int row = index / sheet.columns;
			// forced drawing, do not check valid tile
			srcRect.offsetTo(column * sheet.tileWidth, row * sheet.tileHeight);
		}
		// The frame is centred on the given point, shifted by half of its own offset.
		dstRect.offsetTo(centerX - (sheet.width - offsetX) / 2, centerY - (sheet.height - offsetY) / 2);
		canvas.drawBitmap(sheet.getBitmap(), srcRect, dstRect, null);
	}
}
}

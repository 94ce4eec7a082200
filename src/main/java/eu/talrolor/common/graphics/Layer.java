package eu.talrolor.common.graphics;

/**
 * One layer of an ItemView placed by its LineStyle. Flag bits of the style: 0x04 the layer takes
 * no height while empty, 0x04 and 0x80 a change of its size relays the view, 0x10 it is drawn
 * above the images, 0x20 the view may grow past itemHeight, 0x40 the layer takes no height.
 */
public abstract class Layer {
	public LineStyle					params;
	public float						left;
	public float						right;
	public float						top;
	public float						bottom;
	public float						size;

void setup(LineStyle geometry) {
	params = geometry;
}

/**
 * Places the layer between left and right from top, sets bottom and returns the height it needs.
 */
protected abstract float measure();

/**
 * The layer spans the room beside the main image, inset by the style's left and right.
 */
public final float layout(LayoutInfo info) {
	left = info.innerLeft + params.left;
	right = info.innerRight - params.right;
	top = params.top;
	return measure();
}

/**
 * The height the view needs for this layer: none with flag 0x40 or while the layer is empty.
 */
public final float measureHeight(float layoutHeight) {
	return (params.flags & 0x40) != 0 || bottom <= top ? 0f : bottom;
}
}

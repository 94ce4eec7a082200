package eu.talrolor.common.graphics;

/**
 * Horizontal spans and the main image's rows that ItemView hands to its layers; imageTop and
 * imageBottom are -999 when there is no main image.
 */
public class LayoutInfo {
	public float						contentLeft;
	public float						contentRight;
	public float						innerLeft;
	public float						innerRight;
	public float						outerLeft;
	public float						outerRight;
	public float						imageTop;
	public float						imageBottom;
}

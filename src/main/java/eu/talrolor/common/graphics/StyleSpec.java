package eu.talrolor.common.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * ItemView style read from a style resource: three image boxes (4 strings each), three text
 * layouts (5 strings each), an optional progress line with its track and fill, the backgrounds
 * and the item's sizes. Sizes in the strings are hundredths of itemUnit.
 */
public class StyleSpec {
	/**
	 * The style's attributes by slot; the names are looked up in the application's package.
	 */
	static final String					ATTRIBUTES	=
		"mainImageSize mainImageMargin mainImagePadding mainImageBorder " +
		"minor1ImageSize minor1ImageMargin minor1ImagePadding minor1ImageBorder " +
		"minor2ImageSize minor2ImageMargin minor2ImagePadding minor2ImageBorder " +
		"mainTextFont mainTextLine0 mainTextLine1 mainTextShadow mainTextStates " +
		"minor1TextFont minor1TextLine0 minor1TextLine1 minor1TextShadow minor1TextStates " +
		"minor2TextFont minor2TextLine0 minor2TextLine1 minor2TextShadow minor2TextStates " +
		"progressLine progressTrack progressFill itemBackground itemPressedBackground itemBackgroundRes " +
		"itemMaxWidth itemHeight itemUnit";
	static int[]						attrs;
	/**
	 * obtainStyledAttributes wants the ids in ascending order, so each slot maps to its index in
	 * the sorted array.
	 */
	public static int[]					attrIndex;
	public BoxLayout					mainImage;
	public BoxLayout					minor1Image;
	public BoxLayout					minor2Image;
	public TextLayout					mainTextLayout;
	public TextLayout					minor1TextLayout;
	public TextLayout					minor2TextLayout;
	public LineStyle					progressBar;
	public Bitmap						progressTrack;
	public Bitmap						progressFill;
	public Bitmap						background;
	public Bitmap						pressedBackground;
	public int							backgroundResId;
	/**
	 * Caps the item's width; a negative value stretches the background over the whole view.
	 */
	public float						maxWidth;
	public int							itemHeight;

StyleSpec(Context context, int resId) {
	if (attrs == null) {
		Resources res = context.getResources();
		String[] names = ATTRIBUTES.split(" ");
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; ++i)
			ids[i] = res.getIdentifier(names[i], "attr", context.getPackageName());
		attrs = ids.clone();
		Arrays.sort(attrs);
		attrIndex = new int[ids.length];
		for (int i = 0; i < ids.length; ++i)
			attrIndex[i] = Arrays.binarySearch(attrs, ids[i]);
	}
	TypedArray a = context.obtainStyledAttributes(resId, attrs);
	// One unit defaults to 48 dp.
	float unitSize = a.getDimension(attrIndex[35], 48f * RenderCache.density);
	mainImage = new BoxLayout(unitSize, a, 0);
	minor1Image = new BoxLayout(unitSize, a, 4);
	minor2Image = new BoxLayout(unitSize, a, 8);
	mainTextLayout = new TextLayout(unitSize, a, 12);
	minor1TextLayout = new TextLayout(unitSize, a, 17);
	minor2TextLayout = new TextLayout(unitSize, a, 22);
	if (a.hasValue(attrIndex[27]))
		progressBar = new LineStyle(unitSize * .01f, a, 27, 0);
	progressTrack = loadBitmap(a, 28);
	progressFill = loadBitmap(a, 29);
	background = loadBitmap(a, 30);
	pressedBackground = loadBitmap(a, 31);
	backgroundResId = a.getResourceId(attrIndex[32], 0);
	maxWidth = a.getDimension(attrIndex[33], 0f);
	itemHeight = a.getDimensionPixelSize(attrIndex[34], (int) unitSize);
	a.recycle();
}

private static Bitmap loadBitmap(TypedArray a, int slot) {
	int resId = a.getResourceId(attrIndex[slot], 0);
	return resId != 0 ? RenderCache.getBitmap(resId) : null;
}
}

/*
 * Loads an array of TileSheets from a typed-array resource, pairing each with the same-index entry
 * of an optional alternate array. It also keeps lists of linked TileFrames keyed by an int. Each
 * color entry in a list packs its sheet index in the top byte and its frame range and link index
 * in the lower bytes, which TileFrame and linkTo decode.
 */
package eu.talrolor.common.graphics;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;

import java.util.ArrayList;

import eu.bl.common.base.BaseApplication;

/**
 * TileSet is set of TileSheet instances specialized to tile frames set.
 */
public class TileSet {
	// public
	public int							shadowColor;
	public int							lightColor;
	public int							darkColor;
	public SparseArray					colorLists;
	public TileSheet[]					sheets;
	// the R.array.pieces entries that boards naming none are drawn with, under this set's theme
	public int							primaryIndex;
	public int							secondaryIndex;

public TileSet(int resId, int altResId, int resDpi, int density) {
	shadowColor = Color.BLACK;
	lightColor = Color.WHITE;
	darkColor = Color.WHITE;
	colorLists = new SparseArray();
	Resources res = BaseApplication.instance.getResources();
	TypedArray mainArray = res.obtainTypedArray(resId);
	TypedArray alternateArray = altResId > 0 ? res.obtainTypedArray(altResId) : null;
	int sheetCount = mainArray.length();
	sheets = new TileSheet[sheetCount];
	// Entries with resource id 0 leave a null slot, which loadColorList must not select.
	for (int num = 0; num < sheetCount; ++num)
		if (mainArray.getResourceId(num, 0) != 0)
			sheets[num] = new TileSheet(mainArray.getResourceId(num, 0),
					alternateArray != null ? alternateArray.getResourceId(num, 0) : 0, resDpi, density);
	mainArray.recycle();
	if (alternateArray != null)
		alternateArray.recycle();
}

public final void loadColorList(int layeredColor, int listId) {
	TypedArray typedArray = BaseApplication.instance.getResources().obtainTypedArray(listId);
	int colorLineCount = typedArray.length();
	ArrayList colorCycle = new ArrayList(colorLineCount);
	for (int num = 0; num < colorLineCount; ++num) {
		int colorByResource = 0;
		try {
			colorByResource = typedArray.getColor(num, 0);
		} catch (Exception e) {}
		// Example: 0x01030500 picks sheet 1 with tiles 3 to 5, so three frames, linked to list
		// entry 0; an unreadable entry counts as 0.
		TileSheet sheet = sheets[colorByResource >>> 24];
		colorCycle.add(new TileFrame(colorByResource, sheet));
	}
	// Links are set in a second pass because a frame may link to one later in the list.
	for (int num = 0; num < colorLineCount; ++num) {
		int linkedColor = 0;
		try {
			linkedColor = typedArray.getColor(num, 0);
		} catch (Exception e) {}
		TileFrame frame = (TileFrame) colorCycle.get(num);
		frame.linkTo(linkedColor, colorCycle);
	}
	typedArray.recycle();
	// A list loaded again under the same key replaces the earlier one.
	colorLists.put(layeredColor, colorCycle);
}
}

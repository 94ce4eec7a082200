package eu.bl.hexxagon;

import unnamed.ItemInfo;

/**
 * One board of R.array.levels, filled by LevelBoard: kind is its index, label its name, and
 * cellValues its 9x9 cells (-1 no cell, 0 empty, 1..3 a side's piece).
 */
public class LevelData extends ItemInfo {
	public int[] cellValues;
	public int columns, rows;
	// The number of sides, the largest cell value.
	public int sides;
	// Set by the board lists; -1 draws the row as locked.
	public int stars;
	// Indices into R.array.pieces for BoardView.drawBoard.
	public int primaryIndex, primaryMode, primaryStep, secondaryIndex, secondaryMode, secondaryStep;
	public boolean special;
	public int colorMain, colorAlt, colorLight, colorDark;
}

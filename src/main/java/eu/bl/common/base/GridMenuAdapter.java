package eu.bl.common.base;

import android.content.Context;

import unnamed.GameStateManager;

/**
 * Menu whose first entry continues the current game mode: it shows that mode's entry of
 * modeEntries (indexed by mode id) when there is one.
 */
public class GridMenuAdapter extends MenuAdapter {
	protected final MenuEntry[] modeEntries;

	public GridMenuAdapter(Context context, int style, MenuEntry[] items, MenuEntry[] modeEntries) {
		super(context, style, items);
		this.modeEntries = modeEntries;
	}

	@Override
	public Object getItem(int position) {
		int mode = GameStateManager.instance.currentId;
		if (position == 0 && mode >= 0 && mode < modeEntries.length && modeEntries[mode] != null)
			return modeEntries[mode];
		return super.getItem(position);
	}
}

/*
 * Binds each MenuEntry to an ItemView of the adapter's style, with the entry's string as its main
 * text and its icon bitmap from RenderCache; a recycled ItemView is reused.
 */
package eu.bl.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

/**
 * Shows menu entries as ItemViews of one style.
 */
public class MenuAdapter extends BaseListAdapter {
	protected final MenuEntry[] items;

	public MenuAdapter(Context context, int style, MenuEntry[] items) {
		super(context, style);
		this.items = items;
	}

	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView view = convertView instanceof ItemView ? (ItemView)convertView : new ItemView(context, null, viewId);
		// Reads the entry through getItem, so subclasses such as GridMenuAdapter can swap in
		// another entry.
		MenuEntry entry = (MenuEntry)getItem(position);
		view.setMainText0(context.getString(entry.text));
		view.setMainImage(RenderCache.getBitmap(entry.icon));
		return view;
	}
}

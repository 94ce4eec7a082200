package eu.bl.common.base;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Adapter whose rows are built with the view style viewId.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected final Context context;
	protected final int viewId;

	public BaseListAdapter(Context context, int viewId) {
		this.context = context;
		this.viewId = viewId;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
}

package eu.bl.common.base;

import android.view.View;

/**
 * List of boxes: shown again on every resume; a click on a row reaches onItemClick with the row's id.
 */
public class BaseBoxListActivity extends BaseListActivity {
	protected int listType;

	protected void refreshItems() {
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	public void refreshStatus() {
		refreshItems();
	}

	@Override
	protected void refresh() {
		super.refresh();
		refreshStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshStatus();
	}

	@Override
	protected void onMenuItemClick(View view, int position, Object item) {
		onItemClick(view, (int)adapter.getItemId(position), item);
	}

	protected void onItemClick(View view, int id, Object item) {
	}
}

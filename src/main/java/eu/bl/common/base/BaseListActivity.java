package eu.bl.common.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Activity whose layout holds a list (@android:id/list); a click on a row reaches onMenuItemClick
 * while the list shows the activity's adapter (not while a menu slides out, see MenuActivity).
 */
public class BaseListActivity extends BaseActivity {
	public ListView listView;
	protected BaseListAdapter adapter;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView)findViewById(android.R.id.list);
		if (listView != null) {
			if (adapter != null) listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (parent.getAdapter() == adapter) onMenuItemClick(view, position, parent.getItemAtPosition(position));
				}
			});
		}
	}

	protected void onMenuItemClick(View view, int position, Object item) {
	}
}

package unnamed;

import android.view.View;

import eu.bl.common.base.BaseActivity;
import eu.talrolor.common.graphics.ItemView;

/**
 * Used to dismiss this dialog and allow the base class to handle navigation
 * in a consistent way.
 */
public class DismissClickListener implements View.OnClickListener {
	// dialog dismissed once the owner activity has handled the clicked item
	final ThemedDialog dialog;

	public DismissClickListener(ThemedDialog dialog) {
		this.dialog=dialog;
	}

	@Override
	public void onClick(View v) {
		// dismiss only while focused and when the activity handled the item
		BaseActivity activity=(BaseActivity)dialog.getOwnerActivity();
		// The owner activity must be a BaseActivity and v an ItemView. While unfocused,
		// onItemClick is not called at all.
		if (dialog.windowFocused && activity.onItemClick((ItemView)v)) {
			dialog.dismiss();
		}
	}
}

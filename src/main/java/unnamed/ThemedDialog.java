package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import eu.bl.common.base.BaseApplication;
import eu.bl.common.base.ViewUtil;
import eu.talrolor.common.graphics.WrappedDrawable;

/**
 * Dialog without a title that allows theme styling.  A white overlay is removed
 * by default.
 */
public class ThemedDialog extends Dialog {
	// tracks the window focus so that no input can get through during unrelated transition events
	protected boolean windowFocused;

	public int style;

	public ThemedDialog(Context context,int style,int theme) {
		// A theme of 0 selects the application's dialogTheme; any other value is used as the theme
		// id.
		super(context,theme==0 ? BaseApplication.instance.dialogTheme : theme);

		this.style=style;
		// Android requires requestFeature before any content is set, so it belongs in the
		// constructor.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int id) {
		super.setContentView(id);
		ViewGroup group=(ViewGroup)findViewById(android.R.id.content);
		if (group!=null) {
			// remove default white overlay (removal in theme doesn't work for this field type)
			if (group.getParent() instanceof View) {
				View v=(View)group.getParent();
				if (v.getBackground() instanceof NinePatchDrawable) {
					// Only NinePatch backgrounds are wrapped; any other background is left as it
					// is.
					v.setBackgroundDrawable(new WrappedDrawable(v.getBackground()));
				}
			}

			// set a background for menu dialogs if one wasn't set
			if (group.getChildCount()>0) {
				final View child=group.getChildAt(0);
				// The style is applied before the null check, so a background set by applyStyle
				// keeps the default from being applied.
				ViewUtil.applyStyle(child);
				if (child.getBackground()==null) {
					Drawable drawable=BaseApplication.instance.createDialogBackground(this);
					if (drawable!=null) child.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused=hasFocus;
	}

	@Override
	public void dismiss() {
		// prevent event processing after this point
		windowFocused=false;
		super.dismiss();
	}
}

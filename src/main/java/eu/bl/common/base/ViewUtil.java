package eu.bl.common.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.talrolor.common.graphics.FontStyle;

public class ViewUtil {
	/**
	 * Gives the texts of view and its children the application's main font.
	 */
	public static void applyStyle(View view) {
		FontStyle font = BaseApplication.instance.mainFont;
		if (view instanceof TextView) {
			if (font != null) ((TextView)view).setTypeface(font.typeface);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) applyStyle(group.getChildAt(i));
		}
	}
}

package eu.bl.common.base;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {
	/**
	 * The style that id names: an attribute is looked up in the theme (0 when the theme has none),
	 * any other id is the style itself.
	 */
	public static int resolveStyle(Context context, int id) {
		if ((id & 0x00ff0000) != 0x00010000) return id;
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(id, value, true) ? value.resourceId : 0;
	}
}

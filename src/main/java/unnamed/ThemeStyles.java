package unnamed;

/**
 * Style ids; the default style of an ItemView must be a full ItemView style.
 */
public final class ThemeStyles {
	public static final int Theme_ItemView = eu.bl.hexxagon.R.style.Theme_ItemView;
}

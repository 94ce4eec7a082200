/*
 * Re-exports one drawable id of the app's generated R class.
 */
package unnamed;

/**
 * Drawable ids.
 */
public final class DrawableResourceIds {
	public static final int common_signin_btn_text_dark = eu.bl.hexxagon.R.drawable.common_signin_btn_text_dark;
}

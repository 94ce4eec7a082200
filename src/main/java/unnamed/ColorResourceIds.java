package unnamed;

/**
 * Color state list ids.
 */
public final class ColorResourceIds {
	public static final int common_signin_btn_text_dark = eu.bl.hexxagon.R.color.common_signin_btn_text_dark;
}

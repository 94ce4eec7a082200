/*
 * Fixed integer layout ids declared as compile-time constants that readers use by name. Because
 * the compiler copies each value into the classes that read it, a changed number reaches those
 * classes only after they are recompiled.
 */
package unnamed;

public final class LayoutResourceIds {
	/**
	 * The 25 abc_* ids are consecutive, running from 2130903040 for abc_action_bar_title_item to
	 * 2130903064 for abc_select_dialog_material.
	 */
	public static final int abc_action_bar_title_item = 2130903040;
	public static final int abc_action_bar_up_container = 2130903041;
	public static final int abc_action_bar_view_list_nav_layout = 2130903042;
	public static final int abc_action_menu_item_layout = 2130903043;
	public static final int abc_action_menu_layout = 2130903044;
	public static final int abc_action_mode_bar = 2130903045;
	public static final int abc_action_mode_close_item_material = 2130903046;
	public static final int abc_activity_chooser_view = 2130903047;
	public static final int abc_activity_chooser_view_list_item = 2130903048;
	public static final int abc_alert_dialog_button_bar_material = 2130903049;
	public static final int abc_alert_dialog_material = 2130903050;
	public static final int abc_dialog_title_material = 2130903051;
	public static final int abc_expanded_menu_layout = 2130903052;
	public static final int abc_list_menu_item_checkbox = 2130903053;
	public static final int abc_list_menu_item_icon = 2130903054;
	public static final int abc_list_menu_item_layout = 2130903055;
	public static final int abc_list_menu_item_radio = 2130903056;
	public static final int abc_popup_menu_item_layout = 2130903057;
	public static final int abc_screen_content_include = 2130903058;
	public static final int abc_screen_simple = 2130903059;
	public static final int abc_screen_simple_overlay_action_mode = 2130903060;
	public static final int abc_screen_toolbar = 2130903061;
	public static final int abc_search_dropdown_item_icons_2line = 2130903062;
	public static final int abc_search_view = 2130903063;
	public static final int abc_select_dialog_material = 2130903064;
	/**
	 * mainmenu, 2130903073, comes directly before the eight notification_* ids, which run from
	 * 2130903074 to 2130903081.
	 */
	public static final int mainmenu = 2130903073;
	public static final int notification_media_action = 2130903074;
	public static final int notification_media_cancel_action = 2130903075;
	public static final int notification_template_big_media = 2130903076;
	public static final int notification_template_big_media_narrow = 2130903077;
	public static final int notification_template_lines = 2130903078;
	public static final int notification_template_media = 2130903079;
	public static final int notification_template_part_chronometer = 2130903080;
	public static final int notification_template_part_time = 2130903081;
	/**
	 * From here declaration order no longer follows value order.
	 * support_simple_spinner_dropdown_item, 2130903091, is listed before the select_dialog_* ids
	 * at 2130903087 to 2130903089.
	 */
	public static final int support_simple_spinner_dropdown_item = 2130903091;
	public static final int select_dialog_item_material = 2130903087;
	public static final int select_dialog_multichoice_material = 2130903088;
	public static final int select_dialog_singlechoice_material = 2130903089;
	/**
	 * These dialog and screen layouts are unsorted as well. For example, aboutlayout is
	 * 2130903065, lower than every id after the abc_* block, while splashscreenlayout is
	 * 2130903090.
	 */
	public static final int aboutlayout = 2130903065;
	public static final int inputdialog = 2130903070;
	public static final int listdialog = 2130903071;
	public static final int listlayout = 2130903072;
	public static final int okdialog = 2130903082;
	public static final int splashscreenlayout = 2130903090;
}

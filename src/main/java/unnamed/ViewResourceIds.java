/*
 * Fixed integer view ids declared as public static final compile-time constants. They are grouped
 * loosely by name rather than sorted by value. Because the compiler copies such constants into
 * every class that reads them, a changed value reaches those classes only after they are
 * recompiled, and code should refer to these ids by name, never by position or arithmetic that
 * assumes an order.
 */
package unnamed;

public final class ViewResourceIds {
	/**
	 * The four game_* ids rise by one each, in the order declared, from 2131558412 to 2131558415.
	 */
	public static final int game_layout = 2131558412;
	public static final int game_new_game = 2131558413;
	public static final int game_preferences = 2131558414;
	public static final int game_undo = 2131558415;
	/**
	 * The image_* ids are also consecutive, 2131558418 through 2131558421, and follow home at
	 * 2131558417.
	 */
	public static final int image_background = 2131558418;
	public static final int image_background_2 = 2131558419;
	public static final int image_stateview_mask = 2131558420;
	public static final int image_stateview_selected = 2131558421;
	public static final int item_touch_helper_previous_elevation = 2131558422;
	public static final int progress_circular = 2131558423;
	public static final int progress_horizontal = 2131558424;
	public static final int split_action_bar = 2131558425;
	/**
	 * The three player ids differ by one each, so state_player1 + 2 equals state_player3
	 * (2131558426 + 2 = 2131558428).
	 */
	public static final int state_player1 = 2131558426;
	public static final int state_player2 = 2131558427;
	public static final int state_player3 = 2131558428;
    /**
     * button_achievements, 2131558409, is smaller than every game_* id above it, which shows that
     * this list does not follow value order.
     */
    public static final int button_achievements = 2131558409;
	public static final int editText = 2131558511;
	/**
	 * SocialButton0 and SocialButton1 hold adjacent values, 2131558512 and 2131558513.
	 */
	public static final int SocialButton0 = 2131558512;
	public static final int SocialButton1 = 2131558513;
	public static final int mainlayout = 2131558514;
	public static final int logo = 2131558543;
	/**
	 * ad, 2131558404, is the lowest value before the blank line, and the atlas_* ids below
	 * continue from it, 2131558405 to 2131558408.
	 */
	public static final int ad = 2131558404;
	public static final int facebook = 2131558544;
	public static final int google_sign = 2131558416;
	public static final int home = 2131558417;
	public static final int button_leaderboards = 2131558410;
	public static final int button_menu = 2131558411;
	public static final int atlas_board_thumbnails = 2131558405;
	public static final int atlas_sides = 2131558406;
	public static final int atlas_star_puzzle = 2131558407;
	public static final int atlas_star_rating = 2131558408;

	/**
	 * The ids after the blank line are unsorted too. button0 and button1 are consecutive,
	 * 2131558529 and 2131558530.
	 */
	public static final int end_padder = 2131558527;
	public static final int button0 = 2131558529;
	public static final int button1 = 2131558530;
	/**
	 * spacer, parentPanel and topPanel take 2131558467 through 2131558469, one after another.
	 */
	public static final int spacer = 2131558467;
	public static final int parentPanel = 2131558468;
	public static final int topPanel = 2131558469;
	public static final int title = 2131558465;
	public static final int title_template = 2131558470;
	public static final int alertTitle = 2131558471;
	public static final int contentPanel = 2131558472;
	public static final int scrollView = 2131558474;
	public static final int customPanel = 2131558477;
	public static final int icon = 2131558464;
	public static final int textSpacerNoButtons = 2131558475;
	public static final int scrollIndicatorDown = 2131558476;
	public static final int buttonPanel = 2131558466;
	public static final int custom = 2131558478;
	public static final int scrollIndicatorUp = 2131558473;
	/**
	 * From here the names run mostly in alphabetical order, so a new id is found or placed by its
	 * name, not by its value.
	 */
	public static final int action0 = 2131558515;
	public static final int action_bar = 2131558488;
	/**
	 * action_bar_activity_content, 2131558400, is the lowest value in the class.
	 */
	public static final int action_bar_activity_content = 2131558400;
	public static final int action_bar_container = 2131558487;
	public static final int action_bar_root = 2131558483;
	public static final int action_bar_spinner = 2131558401;
	public static final int action_bar_subtitle = 2131558457;
	public static final int action_bar_title = 2131558456;
	public static final int action_context_bar = 2131558489;
	public static final int action_divider = 2131558519;
	public static final int action_menu_divider = 2131558402;
	public static final int action_menu_presenter = 2131558403;
	public static final int action_mode_bar = 2131558485;
	public static final int action_mode_bar_stub = 2131558484;
	public static final int action_mode_close_button = 2131558458;
	public static final int activity_chooser_view_content = 2131558459;
	public static final int adjust_height = 2131558448;
	public static final int adjust_width = 2131558449;
	/**
	 * adjust_height, adjust_width and always run from 2131558448 to 2131558450, in value order as
	 * well as name order.
	 */
	public static final int always = 2131558450;
	public static final int beginning = 2131558445;
	public static final int cancel_action = 2131558516;
	public static final int checkbox = 2131558480;
	public static final int chronometer = 2131558522;
	public static final int collapseActionView = 2131558451;
	public static final int decor_content_parent = 2131558486;
	public static final int default_activity_button = 2131558462;
	public static final int disableHome = 2131558433;
	public static final int edit_query = 2131558490;
	public static final int end = 2131558446;
	public static final int expand_activities_button = 2131558460;
	public static final int expanded_menu = 2131558479;
	public static final int homeAsUp = 2131558434;
	public static final int ifRoom = 2131558452;
	public static final int image = 2131558461;
	public static final int info = 2131558526;
	public static final int line1 = 2131558520;
	public static final int line3 = 2131558524;
	public static final int listMode = 2131558430;
	public static final int list_item = 2131558463;
	public static final int media_actions = 2131558518;
	public static final int middle = 2131558447;
	public static final int multiply = 2131558440;
	public static final int never = 2131558453;
	public static final int none = 2131558435;
	public static final int normal = 2131558431;
	public static final int question = 2131558528;
	public static final int radio = 2131558482;
	public static final int screen = 2131558441;
	public static final int search_badge = 2131558492;
	public static final int search_bar = 2131558491;
	public static final int search_button = 2131558493;
	public static final int search_close_btn = 2131558498;
	public static final int search_edit_frame = 2131558494;
	public static final int search_go_btn = 2131558500;
	public static final int search_mag_icon = 2131558495;
	public static final int search_plate = 2131558496;
	public static final int search_src_text = 2131558497;
	public static final int search_voice_btn = 2131558501;
	public static final int select_dialog_listview = 2131558502;
	public static final int shortcut = 2131558481;
	public static final int showCustom = 2131558436;
	public static final int showHome = 2131558437;
	public static final int showTitle = 2131558438;
	public static final int src_atop = 2131558442;
	/**
	 * src_atop, src_in and src_over are consecutive, 2131558442 to 2131558444.
	 */
	public static final int src_in = 2131558443;
	public static final int src_over = 2131558444;
	public static final int status_bar_latest_event_content = 2131558517;
	public static final int submit_area = 2131558499;
	public static final int tabMode = 2131558432;
	public static final int text = 2131558525;
	public static final int text2 = 2131558523;
	public static final int time = 2131558521;
	public static final int titleLine = 2131558504;
	public static final int up = 2131558429;
	public static final int useLogo = 2131558439;
	/**
	 * withText and wrap_content are adjacent in value as well, 2131558454 and 2131558455.
	 */
	public static final int withText = 2131558454;
	public static final int wrap_content = 2131558455;
}

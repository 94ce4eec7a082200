/*
 * Fixed integer resource ids exposed as compile-time constants for callers to use by name.
 */
package unnamed;

public final class GameResourceIds {
	public static final int game_boards = 2131165185;
	public static final int about_texts = 2131165184;
	public static final int social_jump = 2131165188;
	public static final int about_links = 2131165189;
	public static final int about_array = 2131165190;
	public static final int about_images = 2131165191;
	public static final int about_styles = 2131165192;
    /**
     * Values are not in declaration order, so nothing should rely on this sequence.
     */
    public static final int game_boxes = 2131165186;
	public static final int game_colors = 2131165196;
	public static final int playfield_stateview = 2131165205;
	public static final int social_scores = 2131165206;
}

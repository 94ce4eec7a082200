/*
 * A persisted difficulty mode whose star count comes from the rating at stateIndex in
 * GameManager.ratings, or is 0 when stateIndex is negative.
 */
package unnamed;

public class DifficultyMode extends PersistentComponent {
    /**
     * Seven slots, with null at the positions that have no key.
     */
    public static final String[] modeKeys =
        new String[]{null, "rating_difficulty", "puzzle_difficulty",
            "zen_difficulty", null, null, null};
    protected int level;
    public int difficulty, stateIndex;
    
    public DifficultyMode(int id, int stateIndex) {
        super(id);
        this.stateIndex = stateIndex;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getLevel() {
        return this.level;
    }
    
    public final int getStarCount() {
        return (this.stateIndex >= 0) ?
            GameManager.instance.ratings[this.stateIndex].getValue() : 0;
    }
}

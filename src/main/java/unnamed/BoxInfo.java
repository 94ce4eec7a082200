package unnamed;

/**
 * onLoad sets index, name, side, offset and pieces, and prepareBox refills the stats.
 */
public final class BoxInfo {
    public int index, offset, averageStars, filledCount, starSum, side;
    public String name;
    public boolean complete;
    public int[] pieces;
}

package unnamed;

/**
 * onLoad sets index, name, rating, offset and pieces, and prepareBox refills the stats.
 */
public final class BoxInfo {
    public int index, offset, averageStars, filledCount, starSum, rating;
    public String name;
    public boolean complete;
    public int[] pieces;
}

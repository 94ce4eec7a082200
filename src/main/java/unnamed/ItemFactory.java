package unnamed;

/**
 * Creates item descriptions by id; the base implementation creates none.
 */
public class ItemFactory {
	/**
	 * Always returns null here; callers must handle null or use a subclass.
	 */
	public ItemInfo createItem(int id) {
		return null;
	}
}

/*
 * Plain mutable holder for an item's kind, enabled flag and label.
 */
package unnamed;

public class ItemInfo {
	public int kind;
	public boolean enabled;
	public String label;
	public ItemInfo() {}
}

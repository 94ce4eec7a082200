package eu.bl.common.base;

/**
 * A menu row: its text and icon resources.
 */
public class MenuEntry {
	public final int text, icon;

	public MenuEntry(int text, int icon) {
		this.text = text;
		this.icon = icon;
	}
}

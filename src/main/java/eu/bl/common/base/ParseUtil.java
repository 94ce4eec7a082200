package eu.bl.common.base;

public class ParseUtil {
	/**
	 * A colour in hex digits without '#': AARRGGBB, or RRGGBB for an opaque colour.
	 */
	public static int hexColor(String hex) {
		int color = (int)Long.parseLong(hex, 16);
		return hex.length() <= 6 ? color | 0xff000000 : color;
	}

	/**
	 * The colour at index of parts, or defaultColor when it is missing or empty.
	 */
	public static int colorAt(String[] parts, int index, int defaultColor) {
		return index < parts.length && parts[index].length() > 0 ? hexColor(parts[index]) : defaultColor;
	}
}

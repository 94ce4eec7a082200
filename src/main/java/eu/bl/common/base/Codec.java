package eu.bl.common.base;

import android.util.Base64;

/**
 * Records of the level and box arrays: Base64 of the data, then '-' and the name.
 */
public class Codec {
	public static byte[] decode(String record) {
		int end = record.indexOf('-');
		return Base64.decode(end < 0 ? record : record.substring(0, end), Base64.DEFAULT);
	}
}

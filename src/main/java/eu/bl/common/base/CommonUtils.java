package eu.bl.common.base;

import java.nio.ByteBuffer;

public class CommonUtils {
	/**
	 * Strings hidden under the application's cryptKey. No decoder for them is part of this
	 * program, so the buffer is empty.
	 */
	public static ByteBuffer decode(String hidden) {
		return ByteBuffer.allocate(0);
	}
}

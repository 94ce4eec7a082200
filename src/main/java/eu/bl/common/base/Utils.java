package eu.bl.common.base;

import android.util.AtomicFile;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Saved buffers, on-screen messages and the shared random numbers.
 */
public class Utils {
	public static final RandomPicker random = new RandomPicker();
	/** Opens every box and piece; only tests set it. */
	public static boolean enableAllChecks = false;

	// start of every saved buffer, followed by its version
	static final int MAGIC = 0x42534156;
	// messages on screen or waiting for it; the system shows them one after another
	private static final ArrayList<Toast> messages = new ArrayList<Toast>();

	public static void writeHeader(ByteBuffer out, int version) {
		out.putInt(MAGIC);
		out.putInt(version);
	}

	/**
	 * Stores the buffer up to its position in the application's file name.
	 */
	public static boolean saveBuffer(String name, ByteBuffer buffer) {
		AtomicFile file = new AtomicFile(new File(BaseApplication.instance.getFilesDir(), name));
		FileOutputStream out = null;
		try {
			out = file.startWrite();
			out.write(buffer.array(), buffer.arrayOffset(), buffer.position());
			file.finishWrite(out);
			return true;
		} catch (IOException e) {
			if (out != null) file.failWrite(out);
			return false;
		}
	}

	/**
	 * The buffer stored in file name, positioned after its header; null when there is none or its
	 * header does not match version.
	 */
	public static ByteBuffer loadBuffer(String name, int version) {
		byte[] data;
		try {
			data = new AtomicFile(new File(BaseApplication.instance.getFilesDir(), name)).readFully();
		} catch (IOException e) {
			return null;
		}
		ByteBuffer in = ByteBuffer.wrap(data);
		if (data.length < 8 || in.getInt() != MAGIC || in.getInt() != version) return null;
		return in;
	}

	/**
	 * Shows the string resId; duration 0 is short, 1 long. Messages show one after another.
	 */
	public static void showMessage(int resId, int duration) {
		if (resId != 0) show(BaseApplication.instance.getString(resId), duration);
	}

	public static void showFormattedMessage(int resId, Object arg, int duration) {
		show(BaseApplication.instance.getString(resId, arg), duration);
	}

	static void show(String text, int duration) {
		Toast toast = Toast.makeText(BaseApplication.instance, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		if (messages.size() >= 5) messages.remove(0);
		messages.add(toast);
		toast.show();
	}

	/**
	 * Removes the messages shown and waiting.
	 */
	public static void cancelMessages() {
		for (Toast toast : messages) toast.cancel();
		messages.clear();
	}
}

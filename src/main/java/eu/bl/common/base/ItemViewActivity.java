/*
 * Shows a raw text resource, whose id comes from the int extra "eu.bl.default", in a padded,
 * scrolling TextView with the main font; a failed read finishes the activity.
 */
package eu.bl.common.base;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the text of the raw resource passed as the int extra "eu.bl.default".
 */
public class ItemViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (shouldAbortCreate(savedInstanceState)) return;
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		// Converts 16 dp to pixels, so a density of 2.0 gives 32 px on each side.
		int padding = (int)(16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		try {
			text.setText(readText(getIntOption("eu.bl.default", 0)));
		} catch (IOException e) {
			finish();
			return;
		}
		ViewUtil.applyStyle(text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}

	protected String readText(int resId) throws IOException {
		InputStream in = getResources().openRawResource(resId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Decodes only after all bytes are collected, so a UTF-8 character split between
			// 4096-byte chunks stays intact.
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

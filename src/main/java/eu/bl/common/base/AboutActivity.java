/*
 * Builds the about screen in code from three parallel string arrays. Each title becomes an
 * ItemView row with its text. A non-empty link makes the row open that link with ACTION_VIEW. The
 * rows are stacked in a vertical LinearLayout inside a ScrollView.
 */
package eu.bl.common.base;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eu.talrolor.common.graphics.ItemView;

import unnamed.GameResourceIds;

/**
 * The about screen: one row for each title of about_array, with the text of about_texts; a row
 * with a link in about_links opens it.
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the application is not ready, shouldAbortCreate has already run the base onCreate
		// and finish, so returning here builds no views.
		if (shouldAbortCreate(savedInstanceState)) return;
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		String[] titles = res.getStringArray(GameResourceIds.about_array);
		String[] texts = res.getStringArray(GameResourceIds.about_texts);
		String[] links = res.getStringArray(GameResourceIds.about_links);
		LinearLayout rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		// The titles set the row count; a shorter texts or links array leaves the later rows
		// without text or click.
		for (int i = 0; i < titles.length; i++) {
			ItemView row = new ItemView(this, null, BaseApplication.instance.infoResId);
			row.setMainText0(titles[i]);
			if (i < texts.length) row.setMainText1(texts[i]);
			if (i < links.length && links[i].length() > 0) {
				final Uri link = Uri.parse(links[i]);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, link));
					}
				});
			}
			rows.addView(row);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(rows);
		setContentView(scroll);
	}
}

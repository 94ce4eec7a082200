/*
 * Decides when to offer a rating prompt and shows a dialog whose sound item opens the market page.
 * The static nextPromptTime gates the prompt. It moves 21600000 ms, or six hours, ahead on each
 * refusal and whenever the dialog is built. Any click closes the dialog.
 */
package eu.bl.hexxagon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.base.BaseApplication;
import eu.talrolor.common.graphics.ItemView;
import eu.talrolor.common.graphics.RenderCache;

import java.util.List;

import unnamed.ThemedDialog;

public class RateDialog extends ThemedDialog implements View.OnClickListener {
	public static long nextPromptTime = 0;

	/**
	 * @return true when minimum conditions are satisfied, false otherwise.
	 */
	public static boolean shouldShowRatePrompt () {
		boolean free = false;

		if ((nextPromptTime <= System.currentTimeMillis()) &&
				BaseApplication.instance.isRatingEnabled()
			) {
			// Platform versions before API 15 never get the prompt; they only push the next check
			// back.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				nextPromptTime = System.currentTimeMillis() + 21600000L;
			} else {
				List<ApplicationInfo> pkgAppsList = BaseApplication.instance.getPackageManager().getInstalledApplications(0);

				boolean hasVendingApp = false;
				boolean ourApp = false;
				
				// Traverse packages
				for (ApplicationInfo a: pkgAppsList) {
					final String name = a.packageName;

					if (name != null) {
						if (name.contentEquals("eu.bl.hexxagonhd")) {
							ourApp = true;
						}
						if (name.contentEquals("com.android.vending")) {
							hasVendingApp = true;
						}
					}
				}

				// The prompt is offered only when the vending package is installed and the package
				// named in the check is not.
				if (hasVendingApp && !ourApp) {
					free = true;
				} else {
					nextPromptTime = System.currentTimeMillis() + 21600000L;
				}
			}
		}

		return free;
	}

	public RateDialog (Context context, int theme) {
		super(context, 2, theme);
		nextPromptTime = System.currentTimeMillis() + 21600000L;

		setContentView(R.layout.dialog_options);

		View v = findViewById(android.R.id.title);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		v = decorView.getChildAt(0);
		if (v != null) {
			// The dialog's content is set to 90 percent of the screen width.
			v.getLayoutParams().width = (int) (RenderCache.screenWidth * 0.9f);
		}
		
		((ItemView) findViewById(R.id.setting_sound)).setOnClickListener(this);
		((ItemView) findViewById(R.id.setting_music)).setOnClickListener(this);
	}

	@Override
	public void onClick (View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.setting_sound: {
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=eu.bl.hexxagonhd"));

					// NO_HISTORY keeps the market page out of the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
							   | Intent.FLAG_ACTIVITY_NO_HISTORY
							   );
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Passes this app's package name as the browser application id extra.
					intent.putExtra("com.android.browser.application_id", BaseApplication.instance.getPackageName());

					try {
						// Any failure to start the activity is ignored, and the dialog is still
						// dismissed.
						getOwnerActivity().startActivity(intent);
					} catch (Throwable ex) {
						;
					}

					break;
				}
			}
		}

		dismiss();
	}
}

/*
 * Shows one menu adapter at a time in the inherited list. showMenu keeps the first menu as the
 * root and hides the start button on it. When a menu is already shown and a slide-out exists, the
 * adapter swap waits for that animation through the handler. Back and the start button both return
 * to the root.
 */
package eu.bl.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import eu.bl.hexxagon.R;

/**
 * Activity showing one menu at a time in its list; a new menu slides out the old one and slides in,
 * and Back or the start button returns to the first menu.
 */
public class MenuActivity extends BaseListActivity {
	protected Button startButton;
	protected Animation slideInAnimation, slideOutAnimation;
	protected float leftTrailingAnimEdge, rightTrailingAnimEdge;
	protected MenuAdapter currentMenu, rootMenu;
	protected final Handler handler = new Handler();

	protected void showMenu(MenuAdapter menu) {
		if (menu == currentMenu) return;
		boolean slide = currentMenu != null && slideOutAnimation != null;
		if (rootMenu == null) rootMenu = menu;
		currentMenu = menu;
		// The adapter is set before the delayed swap, so the inherited click check, which compares
		// against adapter, ignores clicks on the outgoing list while it slides out.
		adapter = menu;
		if (startButton != null) startButton.setVisibility(menu == rootMenu ? View.GONE : View.VISIBLE);
		if (listView == null) return;
		if (slide) {
			listView.startAnimation(slideOutAnimation);
			// Dropping a pending swap means quick menu changes swap and slide in only once, to the
			// latest currentMenu.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				public void run() {
					swapMenu();
				}
			}, slideOutAnimation.getDuration());
		} else {
			swapMenu();
		}
	}

	private void swapMenu() {
		listView.setAdapter(currentMenu);
		if (slideInAnimation != null) listView.startAnimation(slideInAnimation);
	}

	@Override
	protected void onPostCreate(Bundle state) {
		super.onPostCreate(state);
		if (startButton == null) return;
		startButton.setText(R.string.menu_main);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenu(rootMenu);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (currentMenu != rootMenu) showMenu(rootMenu);
		else super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending swap from touching the list after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

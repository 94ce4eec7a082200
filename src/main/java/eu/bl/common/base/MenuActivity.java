package eu.bl.common.base;

import android.os.Handler;
import android.view.animation.Animation;
import android.widget.Button;

/**
 * Activity showing one menu at a time in its list; a new menu slides out the old one and slides in,
 * and Back returns to the first menu.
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
		adapter = menu;
		if (listView == null) return;
		if (slide) {
			listView.startAnimation(slideOutAnimation);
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
	public void onBackPressed() {
		if (currentMenu != rootMenu) showMenu(rootMenu);
		else super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

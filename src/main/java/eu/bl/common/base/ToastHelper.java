package eu.bl.common.base;

public class ToastHelper {
	public static void showSure(int resId, int duration) {
		Utils.showMessage(resId, duration);
	}
}

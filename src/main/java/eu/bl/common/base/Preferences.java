/*
 * Static helpers over the default SharedPreferences of BaseApplication.instance, which must be set
 * before any call. Each put commits synchronously, so the value is stored when it returns.
 */
package eu.bl.common.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's default shared preferences.
 */
public class Preferences {
	static SharedPreferences get() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
	}

	public static String getString(String key, String defaultValue) {
		return get().getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		get().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return get().getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		get().edit().putBoolean(key, value).commit();
	}
}

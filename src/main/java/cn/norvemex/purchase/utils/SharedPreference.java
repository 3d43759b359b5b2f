package cn.norvemex.purchase.utils;

import android.content.Context;

/**
 * The app's one preferences file.
 */
public class SharedPreference {
	private static final String NAME = "zhuanfa_prefs";

	/** Returns the saved value, or "" when the key was never saved. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveToSP(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

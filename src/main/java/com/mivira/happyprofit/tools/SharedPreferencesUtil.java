/*
 * Reads and writes the app's values in one private preferences file, with defaults null, 0 and
 * false for missing keys.
 */
package com.mivira.happyprofit.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地偏好设置 */
public class SharedPreferencesUtil {
	private static final String NAME = "happyprofit";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void setString(Context context, String key, String value) {
		// commit writes synchronously, so the value is saved before this returns.
		sp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void setInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}
}

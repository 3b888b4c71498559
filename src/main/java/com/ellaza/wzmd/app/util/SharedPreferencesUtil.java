/*
 * Stores and reads string and long values in the private preferences file "wzmd", opening it on
 * each call. Writes use commit, so they block until stored.
 */
package com.ellaza.wzmd.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	private static final String NAME = "wzmd";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public static String read(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void write(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static long readLong(Context context, String key, long defValue) {
		return getPrefs(context).getLong(key, defValue);
	}

	public static void writeLong(Context context, String key, long value) {
		getPrefs(context).edit().putLong(key, value).commit();
	}
}

package com.jalsatix.app.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small settings in SharedPreferences.
 */
public class DataStoreUtil {

	/**
	 * Stores value under key in the preferences file named file.
	 */
	public void save(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously, so the caller blocks until the file is written.
		sp.edit().putString(key, value).commit();
	}
}

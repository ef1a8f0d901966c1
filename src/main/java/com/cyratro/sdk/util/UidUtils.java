package com.cyratro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public final class UidUtils {
	private static final String UID_KEY = "uid";

	/**
	 * A random id made on the first call and kept in default preferences, so it stays the same
	 * across launches.
	 */
	public static String getUid(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String uid = preferences.getString(UID_KEY, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			preferences.edit().putString(UID_KEY, uid).commit();
		}
		return uid;
	}
}

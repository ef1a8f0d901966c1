package com.cyratro.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
	public enum ConnectionType {
		None, Unknown, Wifi, Cellular2G, Cellular3G, Cellular4G
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when the class can be loaded, e.g. when an optional library is linked in.
	 */
	public static boolean isClassAvailable(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}

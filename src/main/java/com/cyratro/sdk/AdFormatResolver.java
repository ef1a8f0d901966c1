/*
 * Maps text ad type names onto the AdType enum.
 */
package com.cyratro.sdk;

import android.text.TextUtils;

public final class AdFormatResolver {
	public enum AdType {
		Fullscreen, Square, TopScreen, BottomScreen, Link, Notification, Offer, Any
	}

	/**
	 * Matching ignores case, so "android_square" gives Square. Null, empty or unrecognised input
	 * returns null. ANDROID_STANDARD maps to TopScreen, and BottomScreen and Any are never
	 * produced here.
	 */
	private static AdType parseAdType(String adTypeStr) {
		AdType adType = null;
		if (!TextUtils.isEmpty(adTypeStr)) {
			if (adTypeStr.equalsIgnoreCase("ANDROID_STANDARD")) {
				adType = AdType.TopScreen;
			} else if (adTypeStr.equalsIgnoreCase("ANDROID_FULLSCREEN")) {
				adType = AdType.Fullscreen;
			} else if (adTypeStr.equalsIgnoreCase("ANDROID_SQUARE")) {
				adType = AdType.Square;
			} else if (adTypeStr.equalsIgnoreCase("ANDROID_LINK")) {
				adType = AdType.Link;
			} else if (adTypeStr.equalsIgnoreCase("ANDROID_NOTIFICATION")) {
				adType = AdType.Notification;
			} else if (adTypeStr.equalsIgnoreCase("ANDROID_OFFER")) {
				adType = AdType.Offer;
			}
		}
		return adType;
	}
}

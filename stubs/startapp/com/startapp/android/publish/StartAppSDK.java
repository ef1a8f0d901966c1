// Stand-in for the StartApp ad network's SDK, which no package registry serves: only the members
// the app calls. It serves no real ads.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
	static final String TAG = "StartAppSDK";

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i(TAG, "init " + appId);
	}
}

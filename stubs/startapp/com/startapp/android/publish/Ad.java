// Stand-in for the StartApp ad network's SDK (see StartAppSDK): an ad whose show() only logs.
package com.startapp.android.publish;

import android.util.Log;

public class Ad {
	public enum AdState { UN_INITIALIZED, PROCESSING, READY }

	AdState state = AdState.UN_INITIALIZED;

	public AdState getState() {
		return state;
	}

	public String getErrorMessage() {
		return null;
	}

	public boolean show() {
		Log.i(StartAppSDK.TAG, "ad shown");
		return state == AdState.READY;
	}
}

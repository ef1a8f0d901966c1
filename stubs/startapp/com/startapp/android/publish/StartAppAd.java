// Stand-in for the StartApp ad network's SDK (see StartAppSDK): loadAd answers on the main looper
// with an ad that is ready.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd extends Ad {
	public StartAppAd(Context context) {
	}

	public void loadAd(final AdEventListener listener) {
		state = AdState.PROCESSING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = AdState.READY;
				listener.onReceiveAd(StartAppAd.this);
			}
		});
	}
}

// Stand-in for the StartApp ad network's SDK (see StartAppSDK).
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}

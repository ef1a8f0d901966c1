/*
 * Captures device, screen, user agent and advertising identifiers once, in the constructor, and
 * writes them as one JSON object into a caller's JSONStringer. Only the advertising ID and its
 * limit-tracking flag are re-read later, in writeJson and refreshAdId; every other field stays as
 * captured.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;

import com.cyratro.sdk.util.AdvertisingId;
import com.cyratro.sdk.util.DisplayUtils;
import com.cyratro.sdk.util.UserAgent;

import org.json.JSONException;
import org.json.JSONStringer;

public final class DeviceInfo {
	public String vendor = "";
	public String model = "";
	public String platform = "";
	public String userAgent = "";
	public String osVersion = "";
	public int width;
	public int height;
	public String adId = "";
	public boolean adIdFlag = false;
	public String deviceId = "";
	public double density = 1.0;

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
		this.vendor = android.os.Build.MANUFACTURER;
		this.model = android.os.Build.MODEL;
		this.platform = "Android";
		this.osVersion = android.os.Build.VERSION.RELEASE;
		Point point = DisplayUtils.getScreenSize(context);
		this.width = point.x;
		this.height = point.y;
		this.adId = AdvertisingId.getAdId();
		this.adIdFlag = AdvertisingId.isLimitAdTracking();
		final String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// ANDROID_ID can be null, so an empty string is stored and the JSON field stays a string.
		this.deviceId = (id == null) ? "" : id;
		this.userAgent = UserAgent.getUserAgent(context);
		this.density = context.getResources().getDisplayMetrics().density;
	}

	private void refreshAdId() {
		adId = AdvertisingId.getAdId();
		adIdFlag = AdvertisingId.isLimitAdTracking();
	}

	/**
	 * The advertising values are re-read first, so the output reflects their current state rather
	 * than the constructor's. The method opens and closes its own object, so a caller can place it
	 * under a key in a larger document.
	 */
	private void writeJson(JSONStringer js) throws JSONException {
		adId = AdvertisingId.getAdId();
		adIdFlag = AdvertisingId.isLimitAdTracking();
		js.object();
		js.key("vendor").value(vendor);
		js.key("model").value(model);
		js.key("platform").value(platform);
		js.key("osVersion").value(osVersion);
		js.key("width").value(width);
		js.key("height").value(height);
		js.key("userAgent").value(userAgent);

		js.key("adId").value(adId);
		js.key("adIdFlag").value(adIdFlag);
		js.key("deviceId").value(deviceId);
		js.key("density").value(density);

		js.endObject();
	}
}

/*
 * Holds the SDK's own build details and writes them out as a flat JSON object. configVersion is
 * refreshed from the app's default shared preferences each time the object is serialised.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cyratro.sdk.SdkConstants;
import com.cyratro.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONStringer;

public final class ClientInfo {
	/**
	 * The constructor does not set versionName or libNumber, so they serialise as empty strings
	 * unless a caller assigns them.
	 */
	public String versionName = "";
	public int versionCode = 0;
	public String libNumber = "";
	public boolean debug = false;
	public long configVersion = 0;
	public int mraid = 0;
	public String sdkBuildType = null;
	public String sdkEdition = null;
	public final Context context;

	public ClientInfo(Context context) {
		this.context = context;
		this.versionCode = SdkConstants.VERSION_CODE;
		this.debug = SdkConstants.DEBUG;
		this.mraid = 0;
		this.sdkEdition = SdkConstants.ENVIRONMENT;
		this.sdkBuildType = "play";
	}

	private String toJson() throws JSONException {
		JSONStringer js = new JSONStringer();
		if (context != null) {
			// This is reloaded on every toJson call and written back to the field. A missing
			// preference gives 0, and with a null context the value already held is kept.
			this.configVersion = PreferenceManager.getDefaultSharedPreferences(context).getLong("configVersion", 0);
			Logger.info("ClientInfo -> get configVersion:" + this.configVersion);
		}
		js.object();
		js.key("versionName").value(versionName);
		js.key("versionCode").value(versionCode);
		js.key("libNumber").value(libNumber);
		js.key("debug").value(debug);
		js.key("configVersion").value(configVersion);
		js.key("mraid").value(mraid);
		js.key("sdkBuildType").value(sdkBuildType);
		js.key("sdkEdition").value(sdkEdition);
		js.endObject();
		return js.toString();
	}
}

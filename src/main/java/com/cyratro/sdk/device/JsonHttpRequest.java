package com.cyratro.sdk.device;

import com.cyratro.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Subclasses supply the JSON body. getBody never lets a JSONException escape.
 */
public abstract class JsonHttpRequest extends PostData {
	public abstract void writeJson(JSONStringer jsonstringer)
			throws JSONException;

	@Override
	public final String getBody() {
		String s;
		try {
			JSONStringer jsonstringer = new JSONStringer();
			writeJson(jsonstringer);
			s = jsonstringer.toString();
		} catch (JSONException jsonexception) {
			Logger.logError("JsonHttpRequest -> error building data: ", jsonexception.getMessage());
			jsonexception.printStackTrace();
			s = (new JSONObject()).toString();
		}
		return s;
	}
}

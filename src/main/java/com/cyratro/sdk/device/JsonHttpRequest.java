/*
 * Supplies a request body by letting each subclass write its JSON into a fresh JSONStringer. If
 * writing fails, the error is logged and the body falls back to an empty object "{}", so getBody
 * never throws JSONException.
 */
package com.cyratro.sdk.device;

import com.cyratro.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class JsonHttpRequest extends PostData {
	public abstract void writeJson(JSONStringer stringer)
			throws JSONException;

	@Override
	public final String getBody() {
		String body;
		try {
			JSONStringer stringer = new JSONStringer();
			writeJson(stringer);
			body = stringer.toString();
		} catch (JSONException e) {
			Logger.logError("JsonHttpRequest -> error building data: ", e.getMessage());
			e.printStackTrace();
			body = (new JSONObject()).toString();
		}
		return body;
	}
}

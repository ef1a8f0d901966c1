package com.cyratro.sdk.device;

import com.cyratro.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answer as one JSON object and hands it to parseJson. An answer that is no JSON object,
 * or that parseJson rejects, is logged and reset() is called.
 */
public abstract class BaseResponse implements ResponseCallback {
	public abstract void parseJson(JSONObject response) throws JSONException;

	public abstract void reset();

	@Override
	public void onResponse(String response) {
		try {
			parseJson(new JSONObject(response));
		} catch (JSONException e) {
			Logger.exception(e);
			reset();
		}
	}
}

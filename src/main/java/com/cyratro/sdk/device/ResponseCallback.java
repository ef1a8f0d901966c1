package com.cyratro.sdk.device;

/**
 * Receives the decrypted answer of a POST made by HttpRequester.
 */
public interface ResponseCallback {
	void onResponse(String response);
}

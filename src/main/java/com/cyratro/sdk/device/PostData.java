/*
 * Abstract source of a request body; HttpRequester.post encrypts and sends whatever getBody
 * returns.
 */
package com.cyratro.sdk.device;

public abstract class PostData {
	private String readBody() {
		return getBody();
	}

	public abstract String getBody();
}

/*
 * Checks that the logger's debug and error calls join their arguments into one message with a
 * "[prod] " prefix under one fixed tag, and that a logged throwable appears under the "error" tag
 * with its class and message.
 */
package com.cyratro.sdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void callersNamesWriteUnderTheSdkTagAndThrowablesAsStackTraces() {
		Logger.debug("a", 1, null);
		Logger.error("code: ", "404");
		Logger.log(new IllegalStateException("broken"));

		List<ShadowLog.LogItem> sdk = ShadowLog.getLogsForTag("Omelet SDK");
		assertEquals(Log.DEBUG, sdk.get(0).type);
		// Arguments are joined with no separator, so the int 1 and the null become "1" and "null".
		assertEquals("[prod] a1null", sdk.get(0).msg);
		assertEquals(Log.ERROR, sdk.get(1).type);
		assertEquals("[prod] code: 404", sdk.get(1).msg);
		assertTrue(ShadowLog.getLogsForTag("error").get(0).msg.contains("IllegalStateException: broken"));
	}
}

/*
 * Runs GET and POST requests in background AsyncTasks. GET replies are only logged. POST bodies
 * are encoded before sending, and replies are decoded and handed to a callback. A lazily built
 * singleton keeps the secret key and base URL taken from Ads at first use. encrypt prefixes the
 * MD5 hex of the key, XORs the data with it and Base64-encodes the result; decrypt takes its XOR
 * key from the reply's first ivLength bytes.
 */
package com.cyratro.sdk.device;

import android.net.Uri;
import android.os.AsyncTask;

import com.cyratro.sdk.Ads;
import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.Base64Codec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequester {
	/**
	 * Both timeouts are 15000 ms and apply to GET and POST alike.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	final String secretKey;
	final String baseUrl;
	/**
	 * This is the key-prefix length that decrypt strips from a decoded reply. Its value of 32
	 * matches the 32 hex characters md5Hex produces, which encrypt uses as its prefix.
	 */
	int ivLength = 32;

	private HttpRequester(String key, String url) {
		this.secretKey = key;
		this.baseUrl = url;
	}

	/**
	 * This is a synchronized lazy singleton. Ads.getAppId() and Ads.getBaseUrl() are read only on
	 * the first call, so the instance keeps those first values.
	 */
	public static final synchronized HttpRequester getInstance() {
		if (instance == null) {
			instance = new HttpRequester(Ads.getAppId(), Ads.getBaseUrl());
		}
		return instance;
	}

	private static String getSecretKey(HttpRequester requester) {
		return requester.secretKey;
	}

	private static String getBaseUrl(HttpRequester requester) {
		return requester.baseUrl;
	}

	public final void get(String... urls) {
		executeGet(AsyncTask.THREAD_POOL_EXECUTOR, urls);
	}

	private void getSerial(String... urls) {
		executeGet(AsyncTask.SERIAL_EXECUTOR, urls);
	}

	/**
	 * All URLs are fetched in turn inside one task. A failure on one URL is logged and the loop
	 * moves on to the next. The thread pool executor runs the task alongside others; the serial
	 * one queues it behind earlier tasks.
	 */
	private void executeGet(Executor executor, String... urls) {
		AsyncTask<String, Void, Void> asyncTask = new AsyncTask<String, Void, Void>() {
			HttpURLConnection connection = null;

			@Override
			protected final Void doInBackground(String... urls) {
				for (String url : urls) {
					try {
						Logger.debug("GET request -> url: ", url);
						URL urlObj = new URL(url);
						if (urlObj.getProtocol().equalsIgnoreCase("https")) {
							connection = (HttpsURLConnection) urlObj.openConnection();
						} else {
							connection = (HttpURLConnection) urlObj.openConnection();
						}
						connection.setReadTimeout(READ_TIMEOUT);
						connection.setConnectTimeout(CONNECT_TIMEOUT);
						connection.setRequestMethod("GET");
						connection.connect();

						int code = connection.getResponseCode();
						// Only 200 and 202 count as success. The body is read only to be logged
						// and is not returned.
						if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_ACCEPTED) {
							final String body = readStream(connection.getInputStream());
							Logger.debug("GET response -> code: ", String.valueOf(code));
							Logger.debug("GET response -> body: ", body);
						} else {
							Logger.error("GET request error -> url: ", url);
							Logger.error("GET request error -> code: ", String.valueOf(code));
						}
					} catch (IllegalStateException e) {
						Logger.error("GET request error -> ex: ", e.getMessage());
					} catch (IOException e) {
						Logger.error("GET request error -> ex: ", e.getMessage());
					} catch (Exception e) {
						Logger.error("GET request error -> ex: ", e.getMessage());
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
				return null;
			}
		};
		asyncTask.executeOnExecutor(executor, urls);
	}

	private void post(PostData data, ResponseCallback result) {
		post(AsyncTask.THREAD_POOL_EXECUTOR, data, result);
	}

	private void postSerial(PostData data, ResponseCallback result) {
		post(AsyncTask.SERIAL_EXECUTOR, data, result);
	}

	// it's a check if we have no running tasks, but there is a risk of
	// discarding tasks
	private boolean postIfIdle(PostData data, ResponseCallback result) {
		// A PENDING or FINISHED task counts as idle. Only a RUNNING task blocks, and then nothing
		// is queued and false is returned.
		if (currentTask == null || currentTask.getStatus() != AsyncTask.Status.RUNNING) {
			Logger.info("AsyncHttp, run new task");
			currentTask = post(AsyncTask.SERIAL_EXECUTOR, data, result);
			return true;
		}

		Logger.info("AsyncHttp, task still running - postpone");
		return false;
	}

	/**
	 * Returns the started task so that callers such as postIfIdle can watch its status.
	 */
	public final AsyncTask<PostData, Void, String> post(Executor executor, PostData data, final ResponseCallback result) {

		AsyncTask<PostData, Void, String> asyncTask = new AsyncTask<PostData, Void, String>() {

			HttpURLConnection connection = null;

			@Override
			protected final String doInBackground(PostData... params) {
				String responseStr = null;
				try {
					PostData data = params[0];
					// The request always goes to the base URL as parsed, with no path or query
					// added.
					Uri uri = Uri.parse(baseUrl).buildUpon().build();
					Logger.debug("POST request -> url: ", uri.toString());
					String body = data.getBody();
					Logger.debug("POST request -> data: ", body);
					// The body is encoded before any connection opens. The result is Base64 text,
					// so its character count and UTF-8 byte count match.
					String encrypted = encrypt(body, secretKey);
					URL urlObj = new URL(uri.toString());
					if (urlObj.getProtocol().equalsIgnoreCase("https")) {
						connection = (HttpsURLConnection) urlObj.openConnection();
					} else {
						connection = (HttpURLConnection) urlObj.openConnection();
					}
					connection.setReadTimeout(READ_TIMEOUT);
					connection.setConnectTimeout(CONNECT_TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);
					// Fixed-length streaming needs the exact byte count up front. It matches what
					// writeStringFlush writes, which is the UTF-8 encoding of the same string;
					// writeStringFlush also closes the stream.
					connection.setFixedLengthStreamingMode(encrypted.getBytes("UTF-8").length);
					final OutputStream stream = connection.getOutputStream();
					writeStringFlush(stream, encrypted);
					connection.connect();

					int code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_ACCEPTED) {
						// The reply is read as text and then XOR-decoded. Any other status, or any
						// exception, leaves responseStr null.
						responseStr = decrypt(readStream(connection.getInputStream()));
						Logger.debug("POST response -> code: ", String.valueOf(code));
						Logger.debug("POST response -> body: ", responseStr);
					} else {
						Logger.error("POST request error -> url: ", uri.toString());
						Logger.error("POST request error -> code: ", String.valueOf(code));
					}
				} catch (UnsupportedEncodingException e) {
					logError(e);
					Logger.error("POST request error -> ex: ", e.getMessage());
				} catch (IllegalStateException e) {
					logError(e);
					Logger.error("POST request error -> ex: ", e.getMessage());
				} catch (IOException e) {
					logError(e);
					Logger.error("POST request error -> ex: ", e.getMessage());
				} catch (Exception e) {
					logError(e);
					Logger.error("POST request error -> ex: ", e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				return responseStr;
			}

			// AsyncTask runs this on the main thread after doInBackground, so the callback is
			// invoked there.
			@Override
			protected final void onPostExecute(String responseStr) {
				deliverResult(responseStr);
			}

			// Null means the request failed, and the callback is then skipped. An empty reply body
			// still reaches the callback as an empty string, because decrypt returns "".
			private void deliverResult(String responseStr) {
				if (responseStr != null) {
					result.onResponse(responseStr);
				}
			}

		};
		asyncTask.executeOnExecutor(executor, data);
		return asyncTask;
	}

	private static void logError(Throwable e) {
		Logger.exception(e);
	}

	private static void logThrowable(Throwable e) {
		if (e != null) {
			Logger.exception(e);
		}
	}

	private static HttpRequester instance;
	/**
	 * Only postIfIdle sets this; it holds the last serial POST task started there.
	 */
	public AsyncTask<PostData, Void, String> currentTask = null;

	/**
	 * Lines are joined without their terminators, so "a\nb" comes back as "ab". The reader uses
	 * the platform default charset.
	 */
	static String readStream(InputStream stream) throws IOException, UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		reader.close();
		stream.close();
		return builder.toString();
	}

	private static void writeString(OutputStream stream, String postData) throws IOException, UnsupportedEncodingException {
		stream.write(postData.getBytes("UTF-8"));
		stream.flush();
		stream.close();
	}

	private static void writeStringFlush(OutputStream stream, String postData) throws IOException, UnsupportedEncodingException {
		stream.write(postData.getBytes("UTF-8"));
		stream.flush();
		stream.close();
	}

	/**
	 * Returns the lower-case hex MD5 of the string's default-charset bytes, always 32 characters,
	 * or null if MD5 is unavailable.
	 */
	static String md5Hex(String val) {
		final String algo = "MD5";
		String hashStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algo);
			byte[] hash = md.digest(val.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				// OR-ing 0x100 forces three hex digits so the substring keeps a leading zero: byte
				// 0x0A becomes 0x10A, then "10a", then "0a".
				sb.append(Integer.toHexString((hash[i] & 0xFF) | 0x100).substring(1, 3));
			}
			hashStr = sb.toString();
		} catch (NoSuchAlgorithmException nsaex) {
			// ignore
		}
		return hashStr;
	}

	/**
	 * Same as decrypt, but reads ivLength from the given instance.
	 */
	private static String decryptWithConfig(HttpRequester config, String base64EncodedStr) {
		final String decrypted;
		if (base64EncodedStr != null && !base64EncodedStr.isEmpty()) {
			final byte[] decoded = Base64Codec.decodeUrlSafeBytes(base64EncodedStr);
			final byte[] key = Arrays.copyOfRange(decoded, 0, config.ivLength);
			final byte[] xorData = Arrays.copyOfRange(decoded, config.ivLength, decoded.length);
			final byte[] plain = xorBytes(xorData, key);
			decrypted = new String(plain);
		} else {
			decrypted = "";
		}
		return decrypted;
	}

	/**
	 * Reverses encrypt's layout. After Base64 decoding, the first ivLength bytes are the XOR key
	 * and the rest is data, so the key comes from the reply itself rather than from secretKey.
	 * Null or empty input gives "".
	 */
	private String decrypt(String base64EncodedStr) {
		final String decrypted;
		if (base64EncodedStr != null && !base64EncodedStr.isEmpty()) {
			final byte[] decoded = Base64Codec.decodeUrlSafeBytes(base64EncodedStr);
			final byte[] key = Arrays.copyOfRange(decoded, 0, ivLength);
			final byte[] xorData = Arrays.copyOfRange(decoded, ivLength, decoded.length);
			final byte[] plain = xorBytes(xorData, key);
			decrypted = new String(plain);
		} else {
			decrypted = "";
		}
		return decrypted;
	}

	/**
	 * The output is Base64 of the key followed by the data: the 32-byte MD5 hex of secretKey, then
	 * the plaintext XOR-ed with it. For example, a 5-byte text gives 37 bytes before encoding.
	 */
	private static String encrypt(String plainText, String secretKey) {
		byte[] key = md5Hex(secretKey).getBytes();
		byte[] xorData = xorBytes(plainText.getBytes(), key);
		byte[] keyAndData = new byte[key.length + xorData.length];
		System.arraycopy(key, 0, keyAndData, 0, key.length);
		System.arraycopy(xorData, 0, keyAndData, key.length, xorData.length);
		final char[] encoded = Base64Codec.encodeUrlSafeChars(keyAndData);
		return String.valueOf(encoded);
	}

	/**
	 * Gives the same output as encrypt for the same arguments.
	 */
	private static String encryptWithKey(String plainText, String secretKey) {
		byte[] key = md5Hex(secretKey).getBytes();
		byte[] xorData = xorBytes(plainText.getBytes(), key);
		byte[] keyAndData = new byte[key.length + xorData.length];
		System.arraycopy(key, 0, keyAndData, 0, key.length);
		System.arraycopy(xorData, 0, keyAndData, key.length, xorData.length);
		final char[] encoded = Base64Codec.encodeUrlSafeChars(keyAndData);
		return String.valueOf(encoded);
	}

	/**
	 * Each byte is XOR-ed with the key, cycling through the key: a 5-byte input with a 2-byte key
	 * uses key indexes 0,1,0,1,0. Output length equals input length, and applying the method twice
	 * with the same key restores the input.
	 */
	static byte[] xorBytes(byte[] plainText, byte[] secret) {
		final byte[] xorCipherText = new byte[plainText.length];
		int index = 0;
		// The check runs before the loop, so an empty key is rejected even when the input is
		// empty.
		if (secret.length == 0) {
			throw new IllegalArgumentException("empty security key");
		}
		for (int i = 0; i < plainText.length; i++) {
			xorCipherText[i] = (byte) (plainText[i] ^ secret[index++]);
			if (index >= secret.length) {
				index = 0;
			}
		}
		return xorCipherText;
	}

}

/*
 * Produces the default WebView user-agent string, choosing the method by API level. From API 17
 * the public WebSettings.getDefaultUserAgent is used; on API 14 to 16 a WebSettingsClassic is
 * built by reflection, and below that the hidden WebSettings constructor is called. Both
 * reflective paths fall back to creating a WebView and reading its settings, which needs a thread
 * allowed to create a WebView, normally the main thread.
 */
package com.cyratro.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyratro.sdk.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper class that return user agent
 */
public final class UserAgent
{
	private static int getNetworkType(Context context)
	{
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns 0, the unknown network type, when no telephony service is available.
		return tManager != null ? tManager.getNetworkType() : 0;
	}
	
	/**
	 * NewApi is suppressed because each newer call is guarded by the SDK_INT checks below.
	 */
	@SuppressLint("NewApi")
	public static String getUserAgent(Context context)
	{
		String userAgent;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			userAgent = WebSettings.getDefaultUserAgent(context);
			Logger.log("User agent from websettings: ", userAgent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			try
			{
				Constructor<WebSettings> constructor;
				Class<?> wsClassic;
				Class<?> ctxClassic;
				Class<?> wvClassic;
				Object classicInstance;
				
				ctxClassic = context.getClassLoader().loadClass("android.webkit.WebViewClassic");
				wsClassic = context.getClassLoader().loadClass("android.webkit.WebSettingsClassic");
				
				Method method = wsClassic.getMethod("getUserAgentString");
				
				// The constructor is looked up as (Context, WebViewClassic) and called with a null
				// WebViewClassic; only the user-agent getter is used on the instance.
				constructor = (Constructor<WebSettings>) wsClassic.getDeclaredConstructor(new Class[] { Context.class,
						ctxClassic });
				constructor.setAccessible(true);
				classicInstance = constructor.newInstance(new Object[] { context, null });
				userAgent = (String) method.invoke(classicInstance, new Object[] {});
				Logger.log("User agent from web settings classic: ", userAgent);
			}
			catch (Exception ex)
			{
				// Any reflection failure, including missing classes, falls back to a real WebView.
				WebView wv = new WebView(context);
				userAgent = wv.getSettings().getUserAgentString();
				
				Logger.log("User agent web settings classic ex, form catch: ", userAgent);
			}
		}
		else
		{
			try
			{
				Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(new Class[] {
						Context.class, WebView.class });
				constructor.setAccessible(true);
				try
				{
					WebSettings settings = constructor.newInstance(new Object[] { context, null });
					userAgent = settings.getUserAgentString();
					Logger.log("User agent from websetings constructor: ", userAgent);
				}
				finally
				{
					// Access is reset whether construction succeeds or throws.
					constructor.setAccessible(false);
				}
			}
			catch (Exception e)
			{
				WebView wv = new WebView(context);
				userAgent = wv.getSettings().getUserAgentString();
				Logger.log("User agent websetings constructor ex, from catch: ", userAgent);
			}
		}
		return userAgent;
	}
}

package com.cyratro.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cyratro.sdk.log.Logger;

import java.net.URISyntaxException;
import java.util.List;

public final class UrlOpener
{
	/**
	 * Internal mode opens only URLs starting with market, compared case-insensitively; any other
	 * URL is just logged.
	 */
	private static void openWithMode(Context context, UrlTarget mode, String url)
	{
		switch (mode)
		{
			case External:
				openUrl(context, url);
				break;
			case Internal:
				Logger.log("Open url internal: ", url);
				if (url.toLowerCase().startsWith("market"))
				{
					openUrl(context, url);
				}
				break;
		}
	}

	private static void openInternal(Context context, String url)
	{
		Logger.log("Open url internal: ", url);
		if (url.toLowerCase().startsWith("market"))
		{
			openUrl(context, url);
		}
	}

	public static void openUrl(Context context, String url)
	{
		Logger.log("Open url external: ", url);

		if (url.startsWith("intent://"))
		{
			Logger.log("Open url external: search for app ", url);

			try
			{
				Intent intent = parseIntent(url);

				// Whatever component or selector the URI names is dropped, and only activities
				// declaring the BROWSABLE category can match.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);

				intent.setComponent(null);
				intent.setSelector(null);

				ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null)
				{
					Logger.log("Open url external. use resolve info for intent: ", info.toString());
					// NEW_TASK is required because the context passed in may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				else
				{

					String fallbackUrl = "https://play.google.com/store/apps/details?id=" + intent.getPackage();
					String referrer = intent.getData().getEncodedQuery();
					if (referrer != null) {
						referrer = Uri.encode(referrer);
						fallbackUrl += "&referrer=" + referrer;
					}

					openWithResolver(context, fallbackUrl);
				}
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			openWithResolver(context, url);
		}
	}

	private static void openIntentUri(Context context, String url)
	{
		Logger.log("Open url external: search for app ", url);

		try
		{
			Intent intent = parseIntent(url);

			intent.addCategory(Intent.CATEGORY_BROWSABLE);

			intent.setComponent(null);
			intent.setSelector(null);

			ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null)
			{
				Logger.log("Open url external. use resolve info for intent: ", info.toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else
			{

				String fallbackUrl = "https://play.google.com/store/apps/details?id=" + intent.getPackage();
				String referrer = intent.getData().getEncodedQuery();
				if (referrer != null) {
					referrer = Uri.encode(referrer);
					fallbackUrl += "&referrer=" + referrer;
				}

				openWithResolver(context, fallbackUrl);
			}
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void openWithResolver(Context context, String url)
	{
		Logger.log("Open url external: search for info ", url);
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, toUri(url));

		ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// When several apps match with no default, resolveActivity returns the system's resolver
		// activity; its name is matched case-insensitively so a concrete app can be chosen
		// instead.
		if (info == null || info.activityInfo.name.toLowerCase().contains("resolveractivity"))
		{
			// With no matches at all, info keeps what resolveActivity returned, and launchActivity
			// does nothing if that is null.
			List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (queryIntentActivities.size() > 0)
			{
				// For store URLs, the first activity whose class name contains .finsky. is
				// launched; otherwise the first listed activity is used.
				if (url.startsWith("https://play.google.com"))
				{
					boolean playStoreFound = false;
					for (int i = 0; i < queryIntentActivities.size(); i++)
					{
						if (queryIntentActivities.get(i).activityInfo.name.contains(".finsky."))
						{
							launchActivity(context, intent, queryIntentActivities.get(i));
							playStoreFound = true;
							break;
						}
					}
					if (playStoreFound) { return; }
				}
				info = queryIntentActivities.get(0);
			}
		}

		launchActivity(context, intent, info);
	}

	private static void launchActivity(Context context, Intent intent, ResolveInfo resolveInfo)
	{
		Logger.log("Open url external");

		if (resolveInfo != null)
		{
			// Naming the exact component makes the launch skip any chooser and open the activity
			// picked above.
			intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Logger.log("Open url external. use resolve info: ", resolveInfo.toString());

			context.startActivity(intent);
		}
	}

	private static boolean isBlank(String string)
	{
		return string == null || string.length() == 0;
	}
	
	private static String getModeName(UrlTarget mode)
	{
		// Null and External both give EXTERNAL.
		if (mode == null)
		{
			return "EXTERNAL";
		}
		else
		{
			switch (mode)
			{
				case Internal:
					return "INTERNAL";
				default:
					return "EXTERNAL";
			}
		}
	}
	
	private static UrlTarget parseMode(String modeString)
	{
		UrlTarget mode = null;
		// Compared case-insensitively; null, empty or unrecognized strings give null, which
		// getModeName reports as EXTERNAL.
		if (!TextUtils.isEmpty(modeString))
		{
			if (modeString.equalsIgnoreCase("internal"))
			{
				mode = UrlTarget.Internal;
			}
			else if (modeString.equalsIgnoreCase("external"))
			{
				mode = UrlTarget.External;
			}
		}
		return mode;
	}
	
	private static Uri toUri(String url)
	{
		return Uri.parse(url);
	}
	
	private static Intent parseIntent(String url) throws URISyntaxException
	{
		return Intent.parseUri(url, 0);
	}
	
    public enum UrlTarget
	{
		Internal, External
	}
}

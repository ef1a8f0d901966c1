/*
 * Fetches the device's advertising ID and limit-ad-tracking flag through Google Play services and
 * caches both in static fields shared by the whole process. startFetch first checks that the
 * client class is present, then runs the blocking lookup on an AsyncTask background thread and
 * stores the result from onPostExecute on the main thread. Until that store happens, getAdId
 * returns null and isLimitAdTracking returns false, so callers must accept those defaults.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cyratro.sdk.log.Logger;

public final class AdvertisingId
{
	/**
	 * Gates startFetch: work starts only while this is None, so later calls do nothing once a
	 * fetch has begun or the library was found missing.
	 */
	private static AdIdStatus status = AdIdStatus.None;
	private static String adId = null;
	private static boolean limitAdTracking = false;

	public static void startFetch(Context context) {
		if (status == AdIdStatus.None)
		{
			if (!isAdvertisingAvailable())
			{
				status = AdIdStatus.NotInstalled;
				Logger.log("Play services not installed!");
			}
			else
			{
				status = AdIdStatus.Connecting;
				new AsyncTask() {

					private Context context;

					// Hands the context to the anonymous task, which cannot take constructor
					// arguments; it must be called before execute.
					private AsyncTask init(Context c) {
						context = c;
						return this;
					}

					@Override
					protected Object doInBackground(Object... objects) {
						return this.fetchInfo();
					}

					private AdvertisingIdClient.Info fetchInfo() {
						AdvertisingIdClient.Info info = null;
						try {
							// Blocking call kept off the main thread; any failure is logged and
							// leaves info null.
							info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
						} catch (GooglePlayServicesNotAvailableException e) {
							Logger.log(e);
						} catch (GooglePlayServicesRepairableException e) {
							Logger.log(e);
						} catch (Exception e) {
							Logger.log(e);
						}
						return info;
					}

					@Override
					protected void onPostExecute(Object result) {
						AdvertisingIdClient.Info info = (AdvertisingIdClient.Info) result;
						updateFromInfo(info);
					}

					// A null info from a failed fetch throws inside the try and is only logged, so
					// adId and limitAdTracking keep their earlier values.
					private void updateFromInfo(AdvertisingIdClient.Info info) {
						try {
							adId = info.getId();
							limitAdTracking = info.isLimitAdTrackingEnabled();
						} catch (Exception e) {
							Logger.log(e);
						}
						Logger.log("Google advertising Id: " + adId);
					};

				}.init(context).execute();
			}
		}
	}

	private static boolean isFinished()
	{
		return status == AdIdStatus.NotInstalled || status == AdIdStatus.Connected;
	}
	
	private static AdIdStatus getStatus()
	{
		return status;
	}
	
	public static String getAdId()
	{
		return adId;
	}
	
	public static boolean isLimitAdTracking()
	{
		return limitAdTracking;
	}
	
	private static boolean isAdvertisingAvailable()
	{
		return PermissionUtils.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
	}
	
	public enum AdIdStatus
	{
		None, NotInstalled, Connecting, Connected
	}
}

/*
 * Reads and writes typed values in the app's default SharedPreferences, fetching the preferences
 * again on every call and committing each write synchronously. Every method catches any exception,
 * logs it and falls back to 0, false or the given default, so a caller cannot tell a missing key
 * from a failed read. Doubles have no native preference type and are stored as the long holding
 * their bit pattern.
 */
package com.cyratro.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.cyratro.sdk.log.Logger;

public final class PreferenceStore
{
	
	/**
	 * Key names for location values; nothing here ties a key to a type, so a key must be written
	 * and read with the same accessor pair.
	 */
	public final static String LOCATION_CHANGE_KEY = "location_change";
	public final static String LOCATION_LATITUDE_KEY = "location_latitude";
	public final static String LOCATION_LONGITUDE_KEY = "location_longitude";
	public final static String LOCATION_ACCURACY_KEY = "location_accuracy";
	
	public static long getLong(Context context, String key)
	{
		long result = 0;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key yields 0; a key stored with another type makes getLong throw, which is
			// caught, so 0 is returned then too.
			result = preferences.getLong(key, 0);
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean putLong(Context context, String key, long value)
	{
		boolean result = false;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = preferences.edit();
			// commit writes synchronously and returns whether it succeeded; false is also returned
			// if anything throws.
			result = edit.putLong(key, value).commit();
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static String getString(Context context, String key, String defaultValue)
	{
		String result = defaultValue;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A null default stays null when the key is missing or the read fails.
			result = preferences.getString(key, defaultValue);
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static boolean putString(Context context, String key, String value)
	{
		boolean result = false;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = preferences.edit();
			result = edit.putString(key, value).commit();
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static double getDouble(Context context, String key)
	{
		double result = 0;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Reverses putDouble by reinterpreting the stored long as a double.
			// doubleToLongBits(0) is 0L, so a missing key reads as 0.0; for example 1.5 is stored
			// as the long 0x3FF8000000000000 and read back as 1.5.
			result = Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(0)));
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean putDouble(Context context, String key, double value)
	{
		boolean result = false;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = preferences.edit();
			// Raw bits keep the exact NaN pattern. A key written here must be read with getDouble,
			// since getFloat on it throws and returns 0.
			result = edit.putLong(key, Double.doubleToRawLongBits(value)).commit();
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static float getFloat(Context context, String key)
	{
		float result = 0;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key yields 0f; a key stored as a long or string throws here and also
			// returns 0.
			result = preferences.getFloat(key, 0);
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean putFloat(Context context, String key, float value)
	{
		boolean result = false;
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = preferences.edit();
			// Floats are stored natively at 32-bit precision, unlike putDouble, which keeps all 64
			// bits.
			result = edit.putFloat(key, value).commit();
		}
		catch (Exception e)
		{
			Logger.log(e);
			e.printStackTrace();
		}
		
		return result;
	}
}

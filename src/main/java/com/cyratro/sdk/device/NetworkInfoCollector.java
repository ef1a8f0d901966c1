/*
 * Works out how the device reaches the internet, its mobile network codes and its operator name,
 * and serialises these together with the last stored location into JSON. refreshNetworkState and
 * toJson both recompute the connection type, raw network type and carrier fields into the
 * instance. toJson then adds the location read from PreferenceStore. When that location is stale,
 * it may start a Google location client whose LocationHelper callbacks store a fresh fix for later
 * calls. mcc, mnc and operatorName keep earlier values when a later read finds nothing.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.LocationHelper;
import com.cyratro.sdk.util.PermissionUtils;
import com.cyratro.sdk.util.PermissionUtils.ConnectionType;
import com.cyratro.sdk.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONStringer;

public final class NetworkInfoCollector {
	public final Context context;
	public LocationHelper locationHelper;
	/**
	 * Starts as None. After a refresh it is Unknown when the network-state permission is missing
	 * or the network type is not recognised.
	 */
	public ConnectionType connectionType;
	/**
	 * Raw TelephonyManager network type constant, or 0 when no telephony service is available.
	 */
	public int networkType;
	public String mnc;
	public String mcc;
	public String operatorName;
	
	public NetworkInfoCollector(Context context) {
		this.locationHelper = null;
		this.connectionType = ConnectionType.None;
		this.networkType = 0;
		this.mnc = null;
		this.mcc = null;
		this.operatorName = null;
		this.context = context;
	}
	
	/**
	 * Recomputes connectionType, networkType and the carrier fields without writing JSON; each
	 * call also replaces locationHelper with a new instance.
	 */
	public final void refreshNetworkState() {
		this.locationHelper = new LocationHelper(context);
		boolean hasNetworkState = PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
		ConnectionType connectionType = ConnectionType.Unknown;
		// Without ACCESS_NETWORK_STATE the active network is not queried, so the type stays
		// Unknown.
		if (hasNetworkState) {
			NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// No active network means the device is offline, which is reported as None rather than
			// Unknown.
			if (networkinfo == null) {
				connectionType = ConnectionType.None;
			} else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connectionType = ConnectionType.Wifi;
			} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telManager == null) {
					connectionType = ConnectionType.None;
				} else {
					// Groups radio technologies by generation: for example, EDGE maps to 2G, HSPAP
					// to 3G and LTE to 4G. Any type not listed, such as NR, becomes Unknown.
					switch (telManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						connectionType = ConnectionType.Cellular2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						connectionType = ConnectionType.Cellular3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectionType = ConnectionType.Cellular4G;
						break;
					default:
						connectionType = ConnectionType.Unknown;
						break;
					}
				}
			} else {
				// Connected, but neither Wi-Fi nor mobile, for example Ethernet.
				connectionType = ConnectionType.Unknown;
			}
		}
		this.connectionType = connectionType;
		TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		// Recorded independently of connectionType, so it is set even on Wi-Fi or without the
		// network-state permission.
		this.networkType = telManager != null ? telManager.getNetworkType() : 0;
		// A null TelephonyManager, or an operator string shorter than three characters, throws
		// inside this block. The catch logs it and leaves the carrier fields as they were.
		try {
			telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			int telephonyNetworkType = telManager.getNetworkType();
			// On an unknown or CDMA network the operator codes and name are not read, and values
			// from an earlier call remain.
			if (telephonyNetworkType != TelephonyManager.NETWORK_TYPE_UNKNOWN
					&& telephonyNetworkType != TelephonyManager.NETWORK_TYPE_CDMA) {
				String operator = telManager.getNetworkOperator();
				if (operator != null && operator.length() > 0) {
					// The first three characters are the country code (mcc) and the rest the
					// network code (mnc). For example, "310260" gives mcc "310" and mnc "260". An
					// empty operator string leaves both unchanged.
					this.mcc = operator.substring(0, 3);
					// An operator of exactly three characters, such as "310", gives an empty mnc.
					this.mnc = operator.substring(3);
				}
				// The name is read from the SIM, while the codes above come from the registered
				// network.
				this.operatorName = telManager.getSimOperatorName();
			}
		} catch (Exception e) {
			Logger.logThrowable(e);
		}
	}

	/**
	 * Refreshes the same network state as refreshNetworkState, then builds an object that may hold
	 * location, internetAccessType, networkType, mnc, mcc and operatorName; only networkType is
	 * always present.
	 */
	private String toJson()
			throws JSONException {
		this.locationHelper = new LocationHelper(context);
		boolean hasNetworkState = PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
		ConnectionType connectionType = ConnectionType.Unknown;
		if (hasNetworkState) {
			NetworkInfo networkinfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (networkinfo == null) {
				connectionType = ConnectionType.None;
			} else if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				connectionType = ConnectionType.Wifi;
			} else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telManager == null) {
					connectionType = ConnectionType.None;
				} else {
					switch (telManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						connectionType = ConnectionType.Cellular2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						connectionType = ConnectionType.Cellular3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						connectionType = ConnectionType.Cellular4G;
						break;
					default:
						connectionType = ConnectionType.Unknown;
						break;
					}
				}
			} else {
				connectionType = ConnectionType.Unknown;
			}
		}
		this.connectionType = connectionType;
		TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.networkType = telManager != null ? telManager.getNetworkType() : 0;
		try {
            telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            int telephonyNetworkType = telManager.getNetworkType();
            if (telephonyNetworkType != TelephonyManager.NETWORK_TYPE_UNKNOWN
                    && telephonyNetworkType != TelephonyManager.NETWORK_TYPE_CDMA) {
                String operator = telManager.getNetworkOperator();
                if (operator != null && operator.length() > 0) {
                    this.mcc = operator.substring(0, 3);
                    this.mnc = operator.substring(3);
                }
                this.operatorName = telManager.getSimOperatorName();
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
		JSONStringer js = new JSONStringer();
		js.object();
		double latitude = PreferenceStore.getDouble(context, PreferenceStore.LOCATION_LATITUDE_KEY);
		double longitude = PreferenceStore.getDouble(context, PreferenceStore.LOCATION_LONGITUDE_KEY);
		float accuracy = PreferenceStore.getFloat(context, PreferenceStore.LOCATION_ACCURACY_KEY);
		// Both coordinates must be non-zero, so a stored fix with a latitude or longitude of
		// exactly 0 leaves the whole location object out.
		if (latitude != 0.0D && longitude != 0.0D) {
			js.key("location");
			js.object();
			js.key("lat").value(latitude);
			js.key("lon").value(longitude);
			// A zero accuracy omits only the accuracy key and keeps lat and lon.
			if (accuracy != 0.0F)
				js.key("accuracy").value(accuracy);
			js.endObject();
		}
		long currentTimeMillis = System.currentTimeMillis();
		boolean locationStale = false;
		// The stored location counts as stale when it is missing or older than an hour.
		if ((LocationHelper.lastLocationTime = PreferenceStore.getLong(locationHelper.context, PreferenceStore.LOCATION_CHANGE_KEY)) == 0L
				|| currentTimeMillis - LocationHelper.lastLocationTime > 3600000L) {
			locationStale = true;
		}
		boolean hasFineLocation = PermissionUtils.hasPermission(locationHelper.context,
				"android.permission.ACCESS_FINE_LOCATION");
		boolean hasCoarseLocation = PermissionUtils.hasPermission(locationHelper.context,
				"android.permission.ACCESS_COARSE_LOCATION");
		LocationManager manager;
		// Without either location permission no LocationManager is fetched, which also prevents
		// the client start below.
		if (!hasFineLocation && !hasCoarseLocation) {
			manager = null;
		} else {
			manager = (LocationManager) locationHelper.context.getSystemService(Context.LOCATION_SERVICE);
		}
		// Builds and connects the Google API client at most once per process, because it is a
		// static field checked for null. It is built only for a stale location, fine-location
		// permission and an enabled GPS provider. Once connected, its callbacks store the location.
		if (locationStale && manager != null && hasFineLocation && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& LocationHelper.apiClient == null) {
			LocationHelper.apiClient = new GoogleApiClient.Builder(locationHelper.context)
					.addConnectionCallbacks(locationHelper.connectionCallbacks)
					.addApi(LocationServices.API).build();
			LocationHelper.apiClient.connect();
		}
		// An offline device omits internetAccessType entirely. For Unknown the key is still
		// written, with a null value, because no case sets the string.
		if (this.connectionType != ConnectionType.None) {
			String connectionTypeStr = null;
			switch (connectionType) {
			case Wifi:
				connectionTypeStr = "WIFI";
				break;
			case Cellular2G:
				connectionTypeStr = "CELLULAR_2G";
				break;
			case Cellular3G:
				connectionTypeStr = "CELLULAR_3G";
				break;
			case Cellular4G:
				connectionTypeStr = "CELLULAR_4G";
				break;
			default:
			}
			js.key("internetAccessType").value(connectionTypeStr);
		}
		// Always written, even when it is 0 because no telephony service exists.
		js.key("networkType").value(this.networkType);
		// Each carrier field is written only once some call has set it, which may have been an
		// earlier refresh.
		if (this.mnc != null)
			js.key("mnc").value(this.mnc);
		if (this.mcc != null)
			js.key("mcc").value(this.mcc);
		if (this.operatorName != null)
			js.key("operatorName").value(this.operatorName);
		js.endObject();
		return js.toString();
	}
}

/*
 * Builds the JSON body of an ad request. The constructor captures the app id, a user id and
 * helpers that collect device, client and network details. writeJson writes the top-level fields
 * and then three sections: dynamic_info, client and info. Each section is built in its own
 * JSONStringer and written as a string value, not as a nested object. Building the sections also
 * refreshes cached state: network details, stored location, an on-demand location client, config
 * version, advertising id, activation flag and locale.
 */
package com.cyratro.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.cyratro.sdk.device.ClientInfo;
import com.cyratro.sdk.device.DeviceInfo;
import com.cyratro.sdk.device.DeviceInfoBuilder;
import com.cyratro.sdk.device.InstallInfo;
import com.cyratro.sdk.device.JsonHttpRequest;
import com.cyratro.sdk.device.NetworkInfoCollector;
import com.cyratro.sdk.device.RegionalInfo;
import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.AdvertisingId;
import com.cyratro.sdk.util.DisplayUtils;
import com.cyratro.sdk.util.LocationHelper;
import com.cyratro.sdk.util.PermissionUtils;
import com.cyratro.sdk.util.PreferenceStore;
import com.cyratro.sdk.util.UidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONStringer;

public final class BannerRequest extends JsonHttpRequest {

    public String appId;
    public String userId;
    public List<Integer> sizes;

    public boolean personalizationEnabled = false;
    public String extraParams;
    /**
     * Sent under the key "c"; nothing in this class changes it from 1.
     */
    public int adCount = 1;
    /**
     * Ads.requestAd sets width and height from the current display metrics before each post, and
     * they are sent as "w" and "h".
     */
    public int width;
    public int height;
    public String networkName;
    private DeviceInfoBuilder infoCollector;
    private ClientInfo clientInfo;
    private NetworkInfoCollector dynamicInfo;
    /**
     * Package-private so Ads.requestAd can read display metrics through it.
     */
    final Context context;

    public BannerRequest(Context context) {
        this.context = context;
        // Reads the app id that Ads.init assigns just before it constructs this object.
        appId = Ads.getAppId();
        userId = UidUtils.getUid(context);
        personalizationEnabled = false;
        infoCollector = new DeviceInfoBuilder(context);
        clientInfo = new ClientInfo(context);
        dynamicInfo = new NetworkInfoCollector(context);
    }

    private void updateSize() {
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(this.context);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    @Override
    public void writeJson(JSONStringer stringer) throws JSONException {

        stringer.object();
        stringer.key("type").value("b/get");

        stringer.key("w").value(width);
        stringer.key("h").value(height);

        stringer.key("spot").value("APPOPEN");

        stringer.key("c").value(adCount);
        stringer.key("uid").value(userId);
        stringer.key("s").value(appId);

        // With personalization on, the key "pp" is sent with an empty string value; otherwise the
        // key is left out.
        if (personalizationEnabled) {
            stringer.key("pp").value("");
        }

        // The key is written now and its value only after the nested object is built. Nothing else
        // may be written to stringer in between.
        JSONStringer dynamicInfoKey = stringer.key("dynamic_info");
        // Network state is refreshed here so the connection type, operator and network type
        // reflect the moment of the request.
        dynamicInfo.refreshNetworkState();
        JSONStringer dynamicJson = new JSONStringer();
        dynamicJson.object();
        double latitude = PreferenceStore.getDouble(dynamicInfo.context, PreferenceStore.LOCATION_LATITUDE_KEY);
        double longitude = PreferenceStore.getDouble(dynamicInfo.context, PreferenceStore.LOCATION_LONGITUDE_KEY);
        float accuracy = PreferenceStore.getFloat(dynamicInfo.context, PreferenceStore.LOCATION_ACCURACY_KEY);
        // A stored 0.0 for either coordinate leaves out the whole location object, and an accuracy
        // of exactly 0 leaves out only that key.
        if (latitude != 0.0 && longitude != 0.0) {
            dynamicJson.key("location");
            dynamicJson.object();
            dynamicJson.key("lat").value(latitude);
            dynamicJson.key("lon").value(longitude);
            if (accuracy != 0.0F) {
                dynamicJson.key("accuracy").value(accuracy);
            }
            dynamicJson.endObject();
        }

        LocationHelper locationHelper = dynamicInfo.locationHelper;
        long now = System.currentTimeMillis();
        // The static last-location time is reloaded from preferences on every request, so the
        // staleness check sees whatever the location callbacks last stored.
        LocationHelper.lastLocationTime = PreferenceStore.getLong(locationHelper.context, PreferenceStore.LOCATION_CHANGE_KEY);
        // the stored location counts as outdated when missing or older than one hour
        boolean locationOutdated = LocationHelper.lastLocationTime == 0L
                || now - LocationHelper.lastLocationTime > 3600000L;
        LocationManager locationManager = null;
        boolean fineLocation = PermissionUtils.hasPermission(locationHelper.context, "android.permission.ACCESS_FINE_LOCATION");
        boolean coarseLocation = PermissionUtils.hasPermission(locationHelper.context, "android.permission.ACCESS_COARSE_LOCATION");
        // Either permission is enough to get the LocationManager, but starting the client below
        // also needs the fine one.
        if (fineLocation || coarseLocation) {
            locationManager = (LocationManager) locationHelper.context.getSystemService(Context.LOCATION_SERVICE);
        }
        // The client is built and connected once, only with fine permission, GPS on and a stale
        // location. The coordinates above were already read, so it can only affect later requests.
        if (locationOutdated && locationManager != null && fineLocation
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && LocationHelper.apiClient == null) {
            LocationHelper.apiClient = new GoogleApiClient.Builder(locationHelper.context)
                    .addConnectionCallbacks(locationHelper.connectionCallbacks)
                    .addApi(LocationServices.API)
                    .build();
            // Once connected, its callbacks store the last location for the next requests.
            LocationHelper.apiClient.connect();
        }

        // With no connection the internetAccessType key is skipped entirely. A connection type
        // that the switch does not list still writes the key, with a null value.
        if (dynamicInfo.connectionType != PermissionUtils.ConnectionType.None) {
            // key returns the same stringer, and the switch below writes nothing, so the value
            // that follows lands on this key.
            JSONStringer accessTypeKey = dynamicJson.key("internetAccessType");
            String accessType;
            switch (dynamicInfo.connectionType) {
                case Wifi:
                    accessType = "WIFI";
                    break;
                case Cellular2G:
                    accessType = "CELLULAR_2G";
                    break;
                case Cellular3G:
                    accessType = "CELLULAR_3G";
                    break;
                case Cellular4G:
                    accessType = "CELLULAR_4G";
                    break;
                default:
                    accessType = null;
                    break;
            }
            accessTypeKey.value(accessType);
        }
        // networkType is always written; mnc, mcc and operatorName are written only when they are
        // not null.
        dynamicJson.key("networkType").value(dynamicInfo.networkType);
        if (dynamicInfo.mnc != null) {
            dynamicJson.key("mnc").value(dynamicInfo.mnc);
        }
        if (dynamicInfo.mcc != null) {
            dynamicJson.key("mcc").value(dynamicInfo.mcc);
        }
        if (dynamicInfo.operatorName != null) {
            dynamicJson.key("operatorName").value(dynamicInfo.operatorName);
        }
        dynamicJson.endObject();
        dynamicInfoKey.value(dynamicJson.toString());

        JSONStringer clientKey = stringer.key("client");
        JSONStringer clientJson = new JSONStringer();
        // The config version is read from default shared preferences, where BannerResponseHandler
        // stores the value from the last response that carried one; when nothing is stored it is
        // 0.
        if (clientInfo.context != null) {
            clientInfo.configVersion = PreferenceManager.getDefaultSharedPreferences(clientInfo.context)
                    .getLong("configVersion", 0L);
            Logger.debug("ClientInfo -> get configVersion:" + clientInfo.configVersion);
        }
        clientJson.object();
        clientJson.key("versionName").value(clientInfo.versionName);
        clientJson.key("versionCode").value(clientInfo.versionCode);
        clientJson.key("libNumber").value(clientInfo.libNumber);
        clientJson.key("debug").value(clientInfo.debug);
        clientJson.key("configVersion").value(clientInfo.configVersion);
        clientJson.key("mraid").value(clientInfo.mraid);
        clientJson.key("sdkBuildType").value(clientInfo.sdkBuildType);
        clientJson.key("sdkEdition").value(clientInfo.sdkEdition);
        clientJson.endObject();
        clientKey.value(clientJson.toString());

        JSONStringer infoKey = stringer.key("info");
        JSONStringer infoJson = new JSONStringer();
        infoJson.object();

        infoJson.key("device");
        DeviceInfo deviceInfo = infoCollector.device;
        // The advertising id and limit-tracking flag are read again on each request from
        // AdvertisingId, whose fetch Ads.init starts.
        deviceInfo.adId = AdvertisingId.getAdId();
        deviceInfo.adIdFlag = AdvertisingId.isLimitAdTracking();
        infoJson.object();
        infoJson.key("vendor").value(deviceInfo.vendor);
        infoJson.key("model").value(deviceInfo.model);
        infoJson.key("platform").value(deviceInfo.platform);
        infoJson.key("osVersion").value(deviceInfo.osVersion);
        infoJson.key("width").value(deviceInfo.width);
        infoJson.key("height").value(deviceInfo.height);
        infoJson.key("userAgent").value(deviceInfo.userAgent);
        infoJson.key("adId").value(deviceInfo.adId);
        infoJson.key("adIdFlag").value(deviceInfo.adIdFlag);
        infoJson.key("deviceId").value(deviceInfo.deviceId);
        infoJson.key("density").value(deviceInfo.density);
        infoJson.endObject();

        infoJson.key("install");
        InstallInfo installInfo = infoCollector.install;
        installInfo.installMillis = InstallInfo.getInstallMillis(installInfo.context);
        installInfo.activated = false;
        int activationState = InstallInfo.getActivationState(installInfo.context);
        // The activation state counts the tracking sends made by Ads.sendTrackingUrls. A state of
        // 0 or 1 reports activate as true; a state of 2 or more reports false.
        if (activationState == 0 || activationState == 1) {
            installInfo.activated = true;
        }
        infoJson.object();
        infoJson.key("installMarket").value(installInfo.installMarket);
        infoJson.key("installMillis").value(installInfo.installMillis);
        infoJson.key("activate").value(installInfo.activated);
        infoJson.endObject();

        infoJson.key("regional");
        RegionalInfo regionalInfo = infoCollector.regional;
        // Country and locale come from the current resource configuration on each call, so a
        // locale change appears in the next request.
        Configuration configuration = regionalInfo.context.getResources().getConfiguration();
        regionalInfo.country = configuration.locale.getCountry();
        regionalInfo.locale = configuration.locale.toString();
        // Locale.US keeps the digits ASCII whatever the device locale is, and ZZ writes the time
        // zone as a numeric offset.
        regionalInfo.localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US).format(new Date());
        infoJson.object();
        infoJson.key("country").value(regionalInfo.country);
        infoJson.key("locale").value(regionalInfo.locale);
        infoJson.key("localTime").value(regionalInfo.localTime);
        infoJson.endObject();

        infoJson.endObject();
        infoKey.value(infoJson.toString());

        // Closes the top-level object. Each of the three sections arrives as JSON text inside a
        // string field.
        stringer.endObject();
    }
}

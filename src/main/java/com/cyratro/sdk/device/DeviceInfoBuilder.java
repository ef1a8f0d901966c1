/*
 * Gathers device, install and regional details and serialises them into one JSON request body. The
 * constructor builds the three holders from one Context. buildRequestJson then re-reads the values
 * that change (advertising ID, stored install time, activation state, locale and clock) just
 * before writing each part, so the output reflects the moment of the call rather than construction
 * time.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.cyratro.sdk.util.AdvertisingId;

import org.json.JSONException;
import org.json.JSONStringer;

public final class DeviceInfoBuilder {
    public DeviceInfo device;
    public InstallInfo install;
    public RegionalInfo regional;

    public DeviceInfoBuilder(Context context) {
        this.device = new DeviceInfo(context);
        this.install = new InstallInfo(context);
        this.regional = new RegionalInfo(context);
    }

    /**
     * Produces one object with three nested objects under "device", "install" and "regional". Each
     * object() must be matched by endObject() in the same order, or JSONStringer throws.
     */
    private String buildRequestJson() throws JSONException {
        JSONStringer js = new JSONStringer();
        js.object();
        js.key("device");
        // Re-read on every call, so a change to the advertising ID or the tracking limit since
        // construction is picked up.
        device.adId = AdvertisingId.getAdId();
        device.adIdFlag = AdvertisingId.isLimitAdTracking();
        js.object();
        js.key("vendor").value(device.vendor);
        js.key("model").value(device.model);
        js.key("platform").value(device.platform);
        js.key("osVersion").value(device.osVersion);
        js.key("width").value(device.width);
        js.key("height").value(device.height);
        js.key("userAgent").value(device.userAgent);
        js.key("adId").value(device.adId);
        js.key("adIdFlag").value(device.adIdFlag);
        js.key("deviceId").value(device.deviceId);
        js.key("density").value(device.density);
        js.endObject();
        js.key("install");
        install.installMillis = PreferenceManager.getDefaultSharedPreferences(install.context)
                .getLong(InstallInfo.installMillisPrefKey, 0L);
        install.activated = false;
        int activationState = InstallInfo.getActivationState(install.context);
        // Activation states 0 and 1 count as activated. Since 0 is the default for a missing key,
        // a device with no stored state reports true.
        if (activationState == 0 || activationState == 1) {
            install.activated = true;
        }
        js.object();
        js.key("installMarket").value(install.installMarket);
        js.key("installMillis").value(install.installMillis);
        js.key("activate").value(install.activated);
        js.endObject();
        js.key("regional");
        Configuration configuration = regional.context.getResources().getConfiguration();
        regional.country = configuration.locale.getCountry();
        regional.locale = configuration.locale.toString();
        // Locale.US keeps digits and symbols ASCII whatever the device language; ZZ appends the
        // zone offset, such as +0530.
        regional.localTime = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US))
                .format(new Date());
        js.object();
        js.key("country").value(regional.country);
        js.key("locale").value(regional.locale);
        js.key("localTime").value(regional.localTime);
        js.endObject();
        js.endObject();
        return js.toString();
    }
}

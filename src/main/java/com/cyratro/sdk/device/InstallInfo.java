/*
 * Holds install facts for the app and keeps two of them in default SharedPreferences: the first
 * install time and an integer activation state. The constructor fixes the install source once,
 * falling back to "direct". Install time and the activated flag are re-read from preferences
 * whenever the install data is written as JSON, so anything that writes those keys changes what
 * the next payload reports.
 */
package com.cyratro.sdk.device;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONStringer;

public final class InstallInfo {
    /**
     * Preference key names; in this class only activationPrefKey and installMillisPrefKey are read
     * or written.
     */
    public static String firstPrefKey = "a.fik";
    public static String secondPrefKey = "o.fik";
    public static String thirdPrefKey = "g.fik";
    public static String fourthPrefKey = "g.fikfr";
    public static String fifthPrefKey = "oprk.fik";
    public static String activationPrefKey = "d.aui";
    public static String installMillisPrefKey = "dt.li";
    public static String installMillisBackupKey = "dt.ali";

    public String installMarket;
    public long installMillis;
    public String referrer;
    public String referrerData;
    public String campaign;
    public String campaignData;
    /**
     * True when the stored activation state is 0 or 1, including when no state was ever stored.
     */
    public boolean activated;

    public final Context context;

    public InstallInfo(Context context) {
        this.installMarket = "direct";
        this.installMillis = 0L;
        this.referrer = null;
        this.referrerData = null;
        this.campaign = null;
        this.campaignData = null;
        this.activated = false;
        this.context = context;
        // A null or empty installer name, as for an app installed outside a store, keeps the
        // "direct" default.
        String installerPackageName = this.context.getPackageManager().getInstallerPackageName(
                context.getPackageName());
        if (installerPackageName != null && installerPackageName.length() > 0) {
            this.installMarket = installerPackageName;
        }
    }

    private void loadInstallState() {
        this.installMillis = PreferenceManager.getDefaultSharedPreferences(this.context).getLong(
                installMillisPrefKey, 0L);
        this.activated = false;
        int activationState = getActivationState(this.context);
        if (activationState == 0 || activationState == 1) {
            this.activated = true;
        }
    }

    private void writeInstallJson(JSONStringer js) throws JSONException {
        this.installMillis = PreferenceManager.getDefaultSharedPreferences(this.context).getLong(
                installMillisPrefKey, 0L);
        this.activated = false;
        int activationState = getActivationState(this.context);
        if (activationState == 0 || activationState == 1) {
            this.activated = true;
        }
        js.object();
        js.key("installMarket").value(this.installMarket);
        js.key("installMillis").value(this.installMillis);
        js.key("activate").value(this.activated);
        js.endObject();
    }

    /**
     * Returns 0 when the key is absent, which the activation checks treat as activated.
     */
    public static int getActivationState(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                activationPrefKey, 0);
    }

    public static void setActivationState(Context context, int state) {
        // Values above 2 are ignored and leave the stored state unchanged; commit() writes
        // synchronously before returning.
        if (state <= 2) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(
                    activationPrefKey, state).commit();
        }
    }

    /**
     * Keeps the first recorded time. A stored positive value is written back unchanged, while a
     * missing or non-positive one is replaced with the current time, so repeated calls never move
     * the install time forward.
     */
    private static void recordInstallTime(Context context) {
        long millis = PreferenceManager.getDefaultSharedPreferences(context).getLong(
                installMillisPrefKey, 0L);
        if (millis <= 0L) {
            millis = System.currentTimeMillis();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(installMillisPrefKey,
                millis).commit();
    }

    /**
     * Returns 0 until an install time has been recorded.
     */
    public static long getInstallMillis(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                installMillisPrefKey, 0L);
    }
}

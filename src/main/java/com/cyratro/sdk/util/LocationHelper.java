package com.cyratro.sdk.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Location helper backed by Google Play services
 */
public final class LocationHelper {
    /**
     * These static fields are shared by every LocationHelper instance in the process.
     */
    public static Location lastLocation = null;
    public static GoogleApiClient apiClient;
    public static long lastLocationTime = 0;

    public Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the cached lastLocation, or null when nothing is cached. The timestamp is reloaded
     * from preferences on every call.
     */
    private Location refreshLocation() {
        long now = System.currentTimeMillis();

        lastLocationTime = PreferenceStore.getLong(this.context, PreferenceStore.LOCATION_CHANGE_KEY);

        boolean fineLocationPermissionAvailable = PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationPermissionAvailable = PermissionUtils.hasPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Refresh when no change was recorded or the last one is older than an hour
        boolean getLastLocation = (lastLocationTime == 0 || (now - lastLocationTime) > 3600000L);
        LocationManager lm = null;

        if (fineLocationPermissionAvailable || coarseLocationPermissionAvailable) {
            lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        }
        // The client is built and connected only when fine permission is held and GPS is enabled;
        // coarse permission alone builds nothing.
        if (getLastLocation && lm != null && fineLocationPermissionAvailable && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            if (apiClient == null) {
                // Built at most once per process. The shared client keeps this instance's context
                // and callbacks, and later instances reuse them.
                apiClient = new GoogleApiClient.Builder(this.context)
                        .addConnectionCallbacks(connectionCallbacks)
                        .addApi(LocationServices.API)
                        .build();
                apiClient.connect();
            }
        }

        return lastLocation;
    }


    public GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public final void onConnected(Bundle bundle) {
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            // A null last location leaves the stored values untouched. Accuracy is written only
            // when present, so an older accuracy can remain beside newer coordinates. The change
            // time starts the hourly throttle, and the location is cached for refreshLocation.
            if (currentLocation != null) {
                PreferenceStore.putLong(context, PreferenceStore.LOCATION_CHANGE_KEY, System.currentTimeMillis());
                lastLocation = currentLocation;
                PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LATITUDE_KEY, currentLocation.getLatitude());
                PreferenceStore.putDouble(context, PreferenceStore.LOCATION_LONGITUDE_KEY, currentLocation.getLongitude());
                if (currentLocation.hasAccuracy()) {
                    PreferenceStore.putFloat(context, PreferenceStore.LOCATION_ACCURACY_KEY, currentLocation.getAccuracy());
                }
            }
        }

        @Override
        public final void onConnectionSuspended(int cause) {

        }
    };
}

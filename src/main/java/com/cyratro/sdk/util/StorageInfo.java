package com.cyratro.sdk.util;

import android.os.Environment;

/**
 * Info about status of external storages (sdcard, etc.)
 */
public final class StorageInfo {
    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports a different state and returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

/*
 * Compile-time build values: a version code, a debug switch and an environment name.
 */
package com.cyratro.sdk;

public final class SdkConstants {
    public static final int VERSION_CODE = 105;
    public static final boolean DEBUG = true;
    public static final String ENVIRONMENT = "prod";
}

/*
 * Reads screen facts through the system services a Context supplies. Display size and metrics come
 * from the window manager, unit conversions from the Context's resources, and screen and lock
 * state from the power and keyguard managers. Each method asks the Context for its service again
 * on every call and keeps nothing between calls.
 */
package com.cyratro.sdk.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display helpers
 */
public final class DisplayUtils {
    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /**
     * getDisplay runs once per dimension; the smaller side is returned whatever the orientation.
     */
    private static int getMinDimension(Context context) {
        return Math.min(
                getDisplay(context).getWidth(),
                getDisplay(context).getHeight()
        );
    }

    private static int getDisplayWidth(Context context) {
        return getDisplay(context).getWidth();
    }

    private static int getDisplayHeight(Context context) {
        return getDisplay(context).getHeight();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = getDisplay(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        return displayMetrics;
    }

    /**
     * The short side is returned as x and the long side as y, so a 1920×1080 landscape screen and
     * a 1080×1920 portrait one both give (1080, 1920).
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Below API 17 only the metrics size is used; on newer versions an exception from the
        // real-size query also leaves the metrics values in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Full physical size, including system decorations
                Display display = getDisplay(context);
                Point p = new Point();
                display.getRealSize(p);
                width = p.x;
                height = p.y;
            } catch (Exception e) {
            }
        }

        return new Point(Math.min(width, height), Math.max(width, height));
    }

    /**
     * Scales by display density: 16dp at density 2.0 gives 32px.
     */
    private static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    private static float spToPx(Context context, float sp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    private static boolean isScreenOn(Context context) {
        // isInteractive exists from API 20; older versions use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        }
        else {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    }

    private static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
}

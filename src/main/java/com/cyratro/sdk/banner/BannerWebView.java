/*
 * Applies ScalableWebView's pixel size and position handling to a web view with a transparent
 * background, so the views stacked beneath it show through.
 */
package com.cyratro.sdk.banner;

import android.content.Context;
import android.graphics.Color;

/**
 * Scalable web view with a transparent background
 */
public final class BannerWebView extends ScalableWebView {

    public BannerWebView(final Context context, final int width, final int height) {
        super(context, width, height);
        setBackgroundColor(Color.TRANSPARENT);
    }
}

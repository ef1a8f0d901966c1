/*
 * Banner HTML view that fits a page wider than itself by zooming out to the wide viewport, and
 * lets page script show a long toast through showMessage.
 */
package com.cyratro.sdk.banner;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public final class MessageWebView extends ScalableWebView {
    public MessageWebView(final Context context, final int width, final int height) {
        super(context, width, height);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }

    @JavascriptInterface
    public final void showMessage(final String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}

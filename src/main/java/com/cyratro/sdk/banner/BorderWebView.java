/*
 * Serves as the bottom layer of the banner stack: a transparent web view without over-scrolling
 * that hosts the layout page. It gives the page script three bridges. Under "Border" the script
 * reaches this view's own methods, under "Close" the overlay view, and under "Banner" the message
 * view, so the layout script can size and place the other two through their setSize, setPosition
 * and repaint methods. getInfo hands the script the banner and screen geometry in dp.
 */
package com.cyratro.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;

import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BorderWebView extends ScalableWebView {

    private final BannerPresenter.PresenterListener callback;

    /**
     * Banner size in pixels as given to the constructor; getInfo uses it to centre the banner on
     * the screen.
     */
    private final float bannerWidth;
    private final float bannerHeight;

    public BorderWebView(final Context context, final View contentView, final View
            messageView, final BannerPresenter.PresenterListener callback, final int width, final int height) {
        super(context, width, height);

        this.callback = callback;
        this.bannerWidth = width;
        this.bannerHeight = height;
        setBackgroundColor(Color.TRANSPARENT);

        // Exposing this view together with the two others lets one page script drive all three
        // layers.
        addJavascriptInterface(this, "Border");
        addJavascriptInterface(contentView, "Close");
        addJavascriptInterface(messageView, "Banner");

        setWebChromeClient(new WebChromeClient());
    }

    // Disables over-scrolling
    @Override
    protected final boolean overScrollBy(final int deltaX, final int deltaY,
                                         final int scrollX, final int scrollY,
                                         final int scrollRangeX, final int scrollRangeY,
                                         final int maxOverScrollX, final int maxOverScrollY,
                                         final boolean isTouchEvent) {
        return false;
    }


    @JavascriptInterface
    public final void setAnimationId(final int id) {
        Logger.info("Border html: setAnimationId() called with id=", String.valueOf(id));
    }


    @JavascriptInterface
    public final float getRatio() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    @JavascriptInterface
    public final String getInfo() throws JSONException {
        final DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(getContext());
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        final float ratio = getContext().getResources().getDisplayMetrics().density;
        final JSONObject obj = new JSONObject();
        // Each pixel value is divided by the screen density to give dp. For example, a 1080 px
        // wide screen at density 3 with a 960 px banner gives screenWidth 360, bannerWidth 320 and
        // left (1080 - 960) / 2 / 3 = 20.
        obj.put("bannerWidth", bannerWidth / density);
        obj.put("bannerHeight", bannerHeight / density);
        obj.put("screenWidth", width / density);
        obj.put("screenHeight", height / density);
        obj.put("top", ((height - bannerHeight) / 2.0f) / density);
        obj.put("left", ((width - bannerWidth) / 2.0f) / density);
        obj.put("ratio", ratio);

        Logger.info("Border html: getInfo() called");

        return obj.toString();
    }
}

/*
 * A web view whose size and position page script can change at run time. The constructor takes the
 * size in pixels, while setSize and setPosition take dp and scale it by the screen density. Both
 * store the result and call repaint, which posts repaintTask to the main looper to apply it to the
 * layout params and the X and Y offsets. Posting is needed because bridge methods do not run on
 * the main thread.
 */
package com.cyratro.sdk.banner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyratro.sdk.log.Logger;

public class ScalableWebView extends WebView {
    // Screen density
    protected final float density;
    private float width;
    private float height;

    private final Handler handler;
    private float posX;
    private float posY;

    protected Runnable repaintTask = new Runnable() {
        @Override
        public final void run() {
            // Needs the view to already have layout params, which it gets once added to a parent.
            final ViewGroup.LayoutParams params = getLayoutParams();
            Logger.info("size " + width + " - " + height + " - " + posX + " - " + posY);
            params.width = (int) width;
            params.height = (int) height;
            setLayoutParams(params);
            setX(posX);
            setY(posY);
            invalidate();
        }

    };

    public ScalableWebView(final Context context, final int width, final int height) {
        super(context);
        this.width = width;
        this.height = height;
        this.density = context.getResources().getDisplayMetrics().density;
        this.handler = new Handler(Looper.getMainLooper());
        setPadding(0, 0, 0, 0);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        getSettings().setJavaScriptEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setWebChromeClient(new WebChromeClient());
        // Remote debugging of page content is switched on for every WebView in the process, and
        // only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    @JavascriptInterface
    public void repaint() {
        Logger.info("repaint " + getClass().getName());
        handler.post(repaintTask);
    }

    @JavascriptInterface
    public void setSize(final float w, final float h) {
        // For example, setSize(160, 240) at density 2 stores 320 by 480 pixels.
        height = h * density;
        width = w * density;
        repaint();
    }

    @JavascriptInterface
    public void setPosition(float x, float y) {
        posY = y * density;
        posX = x * density;
        repaint();
    }

}

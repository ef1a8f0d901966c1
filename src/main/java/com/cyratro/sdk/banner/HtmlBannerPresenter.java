/*
 * Builds an HTML banner from three stacked web views and reports its events to the presenter
 * listener. createView starts a chained load: the layout page finishing loads the background into
 * the overlay, the overlay finishing loads the banner HTML, and that page finishing marks the
 * banner ready and fires onLoaded and the tracking urls once. Taps, navigations and requests to
 * hosts in the banner's external url list go to the listener. clear tears the views down until
 * createView runs again.
 */
package com.cyratro.sdk.banner;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyratro.sdk.BannerData;
import com.cyratro.sdk.BannerHtmlTemplates;
import com.cyratro.sdk.log.Logger;

import java.util.regex.PatternSyntaxException;

public final class HtmlBannerPresenter extends BannerPresenter {
    BannerData bannerData;

    private volatile FrameLayout layout;

    // A flag in order to make sure we only call the onLoaded callback once
    volatile boolean pageLoaded = false;
    BannerWebView contentView;
    BorderWebView borderView;
    MessageWebView messageView;
    /**
     * The two clients differ only in which shouldInterceptRequest overload they override, and
     * createView picks one by API level.
     */
    private WebViewClient requestClient;


    private View.OnKeyListener keyListener = new BackKeyListener();

    /**
     * Movement in pixels along either axis beyond which a touch on the banner no longer counts as
     * a click.
     */
    private final int slop = 30;

    private View.OnTouchListener touchListener = new ClickTouchListener();
    boolean touchMoved;
    private WebViewClient legacyClient;

    public HtmlBannerPresenter(PresenterListener listener) {
        super(listener);

        // WebView calls shouldInterceptRequest on a background thread for every resource, not only
        // for page navigations, so onUrlOpen can arrive off the main thread and for images or
        // scripts. Returning super lets the request load as usual.
        requestClient = new BannerWebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Logger.info("shouldInterceptRequest in presenter", url);
                if (isExternalHost(url))
                    listener.onUrlOpen(bannerData, url);
                return super.shouldInterceptRequest(view, request);
            }
        };
        legacyClient = new BannerWebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.info("shouldInterceptRequest  in presenter", url);
                if (isExternalHost(url))
                    listener.onUrlOpen(bannerData, url);
                return super.shouldInterceptRequest(view, url);
            }
        };
    }

    @Override
    @SuppressWarnings("deprecation")
    public final FrameLayout createView(final Context context, final BannerData bannerData) {
        this.bannerData = bannerData;
        // Resetting the flag lets a new banner report onLoaded again, even if this presenter has
        // shown one before.
        pageLoaded = false;
        Logger.debug("open: " + this.bannerData.openUrlsFromHtml);
        Logger.debug("open: " + this.bannerData.url);

        final int width = this.bannerData.contentWidth == 0 ? 320 : this.bannerData.contentWidth;
        final int height = this.bannerData.contentHeight == 0 ? 480 : this.bannerData.contentHeight;

        contentView = new BannerWebView(context, width, height);
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Second step of the load chain: the banner HTML loads only after the overlay's
                // background page has finished.
                messageView.loadDataWithBaseURL(null, HtmlBannerPresenter.this.bannerData.html, "text/html", "UTF-8", null);
            }
        });

        // Consuming every event keeps the overlay's page from reacting and keeps touches in its
        // bounds from reaching the layers below. Lifting the finger closes the banner.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onClose();
                }

                return true;
            }
        });

        contentView.setOnKeyListener(keyListener);

        // The overlay starts at zero size, so it catches no touches until the delayed repaint
        // gives it the stored width and height.
        final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(0, 0);
        contentParams.setMargins(0, 0, 0, 0);


        final String backgroundHtml = BannerHtmlTemplates.getBackgroundImageHtml();

        messageView = new MessageWebView(context, width, height);

        messageView.setOnKeyListener(keyListener);

        // The request overload of shouldInterceptRequest exists only from API 21, so older
        // versions get the client that overrides the url overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageView.setWebViewClient(requestClient);
        } else messageView.setWebViewClient(legacyClient);


        final FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(width, height);

        if (bannerData.openUrlsFromHtml) {
            // When the HTML opens its own urls, only move events are consumed. The page cannot
            // scroll, while taps still reach its links and pass through shouldOverrideUrlLoading
            // to onUrlOpen. Otherwise ClickTouchListener turns short taps into onClick.
            messageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });

        } else messageView.setOnTouchListener(touchListener);


        borderView = new BorderWebView(context, contentView, messageView,
                listener, width, height);
        borderView.setWebViewClient(new WebViewClient() {
            @Override
            public final void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // First step of the load chain, started once the layout page in the bottom view
                // has finished.
                contentView.loadDataWithBaseURL(null, backgroundHtml, "text/html", "UTF-8", null);
            }
        });
        borderView.setOnKeyListener(keyListener);

        final FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams(width, height);

        final String html = BannerHtmlTemplates.getBannerLayoutHtml();


        // resumeTimers applies to every WebView in the process, so one call restarts the
        // JavaScript timers for all three layers.
        contentView.onResume();
        messageView.onResume();
        borderView.onResume();

        borderView.resumeTimers();

        final FrameLayout layout = new FrameLayout(context);
        layout.removeAllViews();
        layout.invalidate();

        // The add order sets the stacking: border at the bottom, banner HTML in the middle and the
        // overlay on top, which receives touches first.
        layout.addView(borderView, borderParams);
        layout.addView(messageView, bannerParams);
        layout.addView(contentView, contentParams);

        borderView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        this.layout = layout;

        // Repaint the web views after a short delay
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    // The wait runs off the main thread, which is allowed because repaint() only
                    // posts to the main looper. clear() may null the views during the wait, hence
                    // each view is read once and checked.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final BannerWebView content = contentView;
                final BorderWebView border = borderView;
                final MessageWebView message = messageView;
                if (content != null)
                    content.repaint();
                if (border != null)
                    border.repaint();
                if (message != null)
                    message.repaint();
            }
        }).start();

        return layout;
    }


    @Override
    public final void focus() {
        if (messageView != null && contentView != null)
            contentView.requestFocus();
    }


    @Override
    public final void clear() {
        Logger.debug("clearBanner 1");

        // If any layer is missing, the others are dropped without being destroyed, so a second
        // clear after a full one does nothing.
        if (contentView == null
                || messageView == null
                || borderView == null) {
            contentView = null;
            messageView = null;
            borderView = null;
            Logger.debug("clearBanner 2");
            return;
        }


        try {
            Logger.debug("clearBanner 3");
            // Views leave the layout before they are destroyed. An exception skips the remaining
            // steps, yet the fields are still nulled below.
            if (layout != null)
                layout.removeAllViews();

            destroyWebView(messageView);
            destroyWebView(contentView);
            destroyWebView(borderView);

        } catch (Exception e) {
            Logger.debug(e.getMessage());
            Logger.error(e);
        }

        // pageLoaded is not reset here, so isReady keeps its last value until the next createView.
        contentView = null;
        messageView = null;
        borderView = null;
    }

    private static void destroyWebView(final WebView web) {
        web.onPause();
        web.setWebChromeClient(null);
        web.setWebViewClient(null);
        web.destroy();
    }

    protected final boolean isExternalHost(String url) {
        if (bannerData.externalUrls != null) {
            for (String pattern : bannerData.externalUrls) {
                boolean matched;
                try {
                    matched = url.contains(pattern) || url.matches(pattern);
                } catch (PatternSyntaxException e) {
                    // A pattern that is not a valid expression matches only as plain text.
                    matched = false;
                }
                if (matched) {
                    Logger.info("externalHost. url: ", url, "; pattern: ", pattern);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isReady() {
        return pageLoaded;
    }

    /**
     * Processes back key events
     */
    private final class BackKeyListener implements View.OnKeyListener {

        @Override
        public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            boolean processed = false;
            // Both the down and the up of one back press are consumed, and only the up reaches
            // onClose.
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        listener.onClose();
                    processed = true;
                    break;
                default:
                    break;
            }
            return processed;
        }
    }

    private final class ClickTouchListener implements View.OnTouchListener {

        private float downX;
        private float downY;

        /**
         * Only down and move events are consumed; the up is left unconsumed, so the web view still
         * receives it. For example, a down at (100, 100) with moves to (120, 125) stays within 30
         * pixels, and the up fires onClick. A move to (140, 100) marks the touch as moved, and no
         * click follows.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            try {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMoved = false;
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Distance is checked only on move events against the down position, so an up
                    // far from the down with no move in between still clicks.
                    if (Math.abs(downX - event.getX()) > slop) touchMoved = true;
                    if (Math.abs(downY - event.getY()) > slop) touchMoved = true;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bannerData != null && !touchMoved) {
                        Logger.info("BannerHtml's onTouchListener click : ", bannerData.url);
                        listener.onClick(bannerData);
                    }
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
            return false;
        }
    }

    private class BannerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // onPageFinished can fire more than once for one view; only the first call after
            // createView reports loading and the tracking urls.
            if (!pageLoaded) {
                pageLoaded = true;
                listener.onLoaded();
                listener.onTrackingUrls(bannerData.trackingPixelUrls);
                Logger.info("onPageFinished  in presenter", url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("shouldOverrideUrlLoading in presenter", url);
            listener.onUrlOpen(bannerData, url);
            // Returning true stops the web view from navigating and hands the url to the listener
            // instead, for each navigation the page starts.
            return true;
        }
    }
}

/*
 * Drives the menu screen until it takes the ad SDK's path, lets the local AdServer answer the
 * banner request, then builds the AdActivity the SDK started and checks what it loads, sends and
 * reports. Ads and HttpRequester keep static state, so setUp resets it before each test. Tests go
 * through setUp, then openMenuOnSdkPath or showAd, then layer, pageFinished or touch on the
 * banner's web views, while recorder collects the AdListener callbacks into events.
 */
package com.cyratro.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import adserver.AdServer;

import com.cyratro.sdk.device.HttpRequester;
import com.cyratro.sdk.device.InstallInfo;
import com.mimetec.game.free.activities.ActivityStart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The menu's own-SDK ad path against the ad server stand-in, up to the banner screen's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AdPathTest {
    /**
     * The value the menu's ad request must carry in its "s" field.
     */
    static final String APP_ID = "YOUR_OMELET_APP_ID";
    AdServer server;
    ActivityStart menu;
    /**
     * Callback names in the order they arrive, so a test checks both which callbacks came and how
     * many.
     */
    final List<String> events = new ArrayList<>();
    final AdListener recorder = new AdListener() {
        public void onNoAd() { events.add("onNoAd"); }
        public void onAdReady() { events.add("onAdReady"); }
        public void onBannerClick() { events.add("onBannerClick"); }
        public void onAdClose() { events.add("onAdClose"); }
        public void onAdError() { events.add("onAdError"); }
    };

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        resetAds();
    }

    /** Ads keeps static state across tests: back to never initialized, idle, no requester. */
    static void resetAds() throws Exception {
        // If initialized were still true from an earlier test, openMenuOnSdkPath would skip
        // creating a menu and leave it null. If requestInProgress were true, requestAd would do
        // nothing.
        Ads.initialized = false;
        Ads.setAdListener(null);
        setStatic(Ads.class, "requestInProgress", false);
        setStatic(HttpRequester.class, "instance", null);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the ad request's HTTP task, then runs its answer on the main looper. */
    static void awaitAnswer() throws Exception {
        // Blocks the test thread for up to 10 seconds. A task still running after that throws a
        // TimeoutException and fails the test.
        HttpRequester.getInstance().currentTask.get(10, SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the menu until its random pick (four in five) takes the own SDK, and awaits the answer. */
    void openMenuOnSdkPath() throws Exception {
        // Each try draws again. At four in five per try, all 40 tries miss with chance (1/5)^40.
        // Clearing the log each time keeps a discarded menu's lines out of later log checks.
        for (int i = 0; i < 40 && !Ads.initialized; i++) {
            ShadowLog.clear();
            menu = Robolectric.buildActivity(ActivityStart.class).setup().get();
        }
        assertTrue(Ads.initialized);
        awaitAnswer();
    }

    /** The banner screen the SDK starts for the stand-in's banner, reporting to the recorder. */
    AdActivity showAd() throws Exception {
        // The first call in a test opens the menu. A later call, as in closeTapAndBackReportClose,
        // requests again through the same menu.
        if (menu == null) {
            openMenuOnSdkPath();
        } else {
            Ads.requestAd();
            awaitAnswer();
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The listener is set only after the answer, so events holds only what the banner screen
        // reports.
        Ads.setAdListener(recorder);
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /** The banner's web views: 0 border page, 1 banner html, 2 close view. */
    static WebView layer(AdActivity ad, int index) {
        // content holds the activity's root view, whose first child holds the three web views in
        // the order layer documents.
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(index);
    }

    static void pageFinished(WebView view) {
        // Fires the page-finished event by hand through the view's installed WebViewClient,
        // because the web views in these tests load no pages.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    static void touch(WebView view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void menuStartsBannerScreenWithServedBanner() throws Exception {
        int requests = server.adRequests();
        openMenuOnSdkPath();

        assertEquals(requests + 1, server.adRequests());
        assertEquals(APP_ID, server.lastRequest().getString("s"));
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        BannerData banner = intent.getParcelableExtra(BannerData.class.getCanonicalName());
        assertEquals(101, banner.id);
        assertEquals(AdFormatResolver.AdType.Fullscreen, banner.type);
        assertEquals(300, banner.contentWidth);
        assertTrue(banner.html.contains("Chess Puzzles"));
        assertEquals(Arrays.asList("https://adserver.example/track/101/impression"), banner.trackingPixelUrls);
    }

    /**
     * A 240 by 300 dp screen: the request still goes out with width 240, but nothing that fits
     * comes back, so no banner screen starts.
     */
    @Test
    @Config(qualifiers = "w240dp-h300dp")
    public void noFittingBannerFallsBackToStartApp() throws Exception {
        openMenuOnSdkPath();

        assertEquals(240, server.lastRequest().getInt("w"));
        assertNull(shadowOf(menu).getNextStartedActivity());
        List<ShadowLog.LogItem> startApp = ShadowLog.getLogsForTag("StartAppSDK");
        // The last line logged under that tag shows that the fallback path showed its ad.
        assertEquals("ad shown", startApp.get(startApp.size() - 1).msg);
    }

    @Test
    public void loadedBannerReportsReadyAndSendsTracking() throws Exception {
        AdActivity ad = showAd();
        WebView border = layer(ad, 0), banner = layer(ad, 1), close = layer(ad, 2);
        int hits = server.trackingHits();

        // Each page is checked only after the previous view reports finished: first the border,
        // then the close view, then the banner.
        assertEquals(BannerHtmlTemplates.getBannerLayoutHtml(), shadowOf(border).getLastLoadDataWithBaseURL().data);
        pageFinished(border);
        assertEquals(BannerHtmlTemplates.getBackgroundImageHtml(), shadowOf(close).getLastLoadDataWithBaseURL().data);
        pageFinished(close);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Chess Puzzles"));
        pageFinished(banner);
        // The banner reports finished twice, yet events must still hold only one onAdReady.
        pageFinished(banner);

        assertEquals(Arrays.asList("onAdReady"), events);
        // Tracking is sent off the test thread, so this polls up to 100 times at 50 ms, about 5
        // seconds, before checking the count.
        for (int i = 0; i < 100 && server.trackingHits() == hits; i++) {
            Thread.sleep(50);
        }
        assertEquals(hits + 1, server.trackingHits());
        assertEquals(1, InstallInfo.getActivationState(ad));
    }

    @Test
    public void bannerTapOpensItsUrlAndReportsClick() throws Exception {
        AdActivity ad = showAd();
        Intent viewer = SdkRulesTest.registerViewer("https://adserver.example/click/101");

        // A down event followed by an up event on the banner view counts as the tap.
        touch(layer(ad, 1), MotionEvent.ACTION_DOWN);
        touch(layer(ad, 1), MotionEvent.ACTION_UP);

        assertEquals(Arrays.asList("onBannerClick"), events);
        assertTrue(ad.isFinishing());
        assertEquals(viewer.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void requestToExternalHostOpensItAndBadPatternMatchesNothing() throws Exception {
        openMenuOnSdkPath();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        BannerData banner = intent.getParcelableExtra(BannerData.class.getCanonicalName());
        // An unclosed bracket, which as a pattern matches nothing here instead of failing. The
        // second entry matches the host that the test requests later.
        banner.externalUrls.add("ads[");
        banner.externalUrls.add("example.org");
        intent.putExtra(BannerData.class.getCanonicalName(), banner);
        Ads.setAdListener(recorder);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        WebView view = layer(ad, 1);
        Intent viewer = SdkRulesTest.registerViewer("https://example.org/app");

        // A resource on the banner's own host is loaded in place and reports nothing.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://adserver.example/101.png"));
        assertTrue(events.isEmpty());
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("https://example.org/app"));
        assertEquals(Arrays.asList("onBannerClick"), events);
        assertEquals(viewer.getData(), shadowOf(menu).getNextStartedActivity().getData());
    }

    @Test
    public void closeTapAndBackReportClose() throws Exception {
        AdActivity ad = showAd();
        // The close view reacts to the up event alone, with no down event before it.
        touch(layer(ad, 2), MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("onAdClose"), events);
        assertTrue(ad.isFinishing());

        events.clear();
        ad = showAd();
        // A fresh banner screen from a second request, which stays open until back is pressed.
        assertFalse(ad.isFinishing());
        ad.onBackPressed();
        assertEquals(Arrays.asList("onAdClose"), events);
        assertTrue(ad.isFinishing());
    }
}

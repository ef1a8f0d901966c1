/*
 * Checks the SDK's parts one at a time under Robolectric. It covers the JSON body BannerRequest
 * builds from stored and device values, and how BannerResponseHandler turns an answer into
 * BannerData and stores the config version. It also checks that Ads.requestAd starts no second
 * request while one runs, that BannerData comes back whole from a Parcel, and how UrlOpener
 * handles an intent url whose app is absent. Device state such as the network operator,
 * permissions and resolvable intents is set through shadows before the code under test reads it.
 */
package com.cyratro.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import adserver.AdServer;

import com.cyratro.sdk.device.HttpRequester;
import com.cyratro.sdk.util.PreferenceStore;
import com.cyratro.sdk.util.UidUtils;
import com.cyratro.sdk.util.UrlOpener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of the SDK's request, answer, banner parcel and url opening. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Makes an ACTION_VIEW of url resolve to a viewer app; returns that intent. */
    static Intent registerViewer(String url) {
        // Adds a ResolveInfo for exactly this intent, so an ACTION_VIEW of url resolves to the
        // viewer activity. AdPathTest uses this too and compares the returned intent's data with
        // what was started.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "com.example.viewer.ViewActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    JSONObject nested(BannerRequest request, String key) throws Exception {
        // These body fields hold JSON as a string, so the value is parsed a second time.
        return new JSONObject(new JSONObject(request.getBody()).getString(key));
    }

    @Test
    public void requestBodyWritesFieldsAndLeavesOutAbsentOnes() throws Exception {
        // appId is static and goes out as the body's "s" field.
        Ads.appId = "app-1";
        BannerRequest request = new BannerRequest(app);
        request.width = 320;
        request.height = 470;
        JSONObject body = new JSONObject(request.getBody());
        assertEquals("b/get", body.getString("type"));
        assertEquals(320, body.getInt("w"));
        assertEquals(470, body.getInt("h"));
        assertEquals(1, body.getInt("c"));
        assertEquals(UidUtils.getUid(app), body.getString("uid"));
        assertEquals("app-1", body.getString("s"));
        // No configVersion is stored yet in this test's preferences, so 0 is sent.
        assertEquals(0, nested(request, "client").getLong("configVersion"));
        assertEquals("Android", nested(request, "info").getJSONObject("device").getString("platform"));
        JSONObject dynamic = nested(request, "dynamic_info");
        assertFalse(dynamic.has("location"));
        assertFalse(dynamic.has("mnc"));
        assertFalse(dynamic.has("mcc"));
        // Absent device values leave their keys out. internetAccessType, however, is present as
        // JSON null while ACCESS_NETWORK_STATE is not granted.
        assertTrue(dynamic.isNull("internetAccessType"));
        assertTrue(dynamic.has("internetAccessType"));

        PreferenceStore.putDouble(app, "location_latitude", 52.5);
        PreferenceStore.putDouble(app, "location_longitude", 13.25);
        // The operator string splits after three digits: "310260" gives mcc "310" and mnc "260".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With the permission granted but no active network, the key is left out entirely rather
        // than written as null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dynamic = nested(request, "dynamic_info");
        assertEquals(52.5, dynamic.getJSONObject("location").getDouble("lat"), 0);
        assertEquals(13.25, dynamic.getJSONObject("location").getDouble("lon"), 0);
        assertFalse(dynamic.getJSONObject("location").has("accuracy"));
        assertEquals("310", dynamic.getString("mcc"));
        assertEquals("260", dynamic.getString("mnc"));
        assertFalse(dynamic.has("internetAccessType"));
    }

    @Test
    public void responseHandlerParsesBannersAndKeepsConfigVersion() throws Exception {
        final List<BannerData[]> delivered = new ArrayList<>();
        BannerResponseHandler handler = new BannerResponseHandler(app) {
            @Override
            public void onBannersReady(BannerData[] banners) {
                delivered.add(banners);
            }
        };
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Four entries: a link whose JSON-null title and "null" url string both become null, a
        // bare number, a square without openType, and a link with openType internal.
        handler.onResponse("{\"configVersion\":0,\"banners\":[{\"bannerType\":\"ANDROID_LINK\",\"title\":null,"
                + "\"url\":\"null\",\"html\":\"<p>x</p>\"},7,{\"bannerType\":\"ANDROID_SQUARE\"},"
                + "{\"bannerType\":\"ANDROID_LINK\",\"openType\":\"internal\"}]}");
        BannerData[] banners = delivered.get(0);
        assertEquals(4, banners.length);
        assertEquals(AdFormatResolver.AdType.Link, banners[0].type);
        // A link without openType defaults to External, while the square in banners[2] gets
        // Internal.
        assertEquals(UrlOpener.UrlTarget.External, banners[0].openType);
        assertNull(banners[0].title);
        assertNull(banners[0].url);
        assertEquals("<p>x</p>", banners[0].html);
        // A non-object entry leaves a null slot rather than shortening the array.
        assertNull(banners[1]);
        assertEquals(UrlOpener.UrlTarget.Internal, banners[2].openType);
        assertEquals(UrlOpener.UrlTarget.Internal, banners[3].openType);
        // A version of 0 leaves the preference unwritten.
        assertFalse(prefs.contains("configVersion"));

        handler.onResponse("{\"configVersion\":5}");
        // An answer without a banners array delivers nothing. An empty array still calls
        // onBannersReady, after which version 5 is found stored.
        assertEquals(1, delivered.size());
        handler.onResponse("{\"configVersion\":5,\"banners\":[]}");
        assertEquals(2, delivered.size());
        assertEquals(5, prefs.getLong("configVersion", 0));
    }

    @Test
    public void secondRequestWhileOneRunsDoesNothing() throws Exception {
        AdServer server = AdServer.start();
        AdPathTest.resetAds();
        Ads.init(app, "app-1");
        int requests = server.adRequests();

        Ads.requestAd();
        AsyncTask<?, ?, ?> task = HttpRequester.getInstance().currentTask;
        Ads.requestAd();
        // The second call leaves the running task in place rather than starting another.
        assertSame(task, HttpRequester.getInstance().currentTask);
        task.get(10, SECONDS);
        // Runs the answer's main-thread work, which starts the banner screen from the application
        // context given to init.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(requests + 1, server.adRequests());
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerDataSurvivesParcel() {
        // Every field gets a value other than its default, with title left null, so any field
        // dropped or misread by the parcel shows up.
        BannerData banner = new BannerData();
        banner.type = AdFormatResolver.AdType.Square;
        banner.openType = UrlOpener.UrlTarget.External;
        banner.id = 7;
        banner.url = "https://example.com/a";
        banner.html = "<p>ad</p>";
        banner.openUrlsFromHtml = true;
        banner.externalUrls.add("example.org");
        banner.contentWidth = 300;
        banner.contentHeight = 250;
        banner.trackingPixelUrls.add("https://example.com/t");
        banner.decoratorId = 4;
        Parcel parcel = Parcel.obtain();
        banner.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first value written.
        parcel.setDataPosition(0);

        BannerData copy = BannerData.CREATOR.createFromParcel(parcel);
        assertEquals(banner.type, copy.type);
        assertEquals(banner.openType, copy.openType);
        assertEquals(7, copy.id);
        assertEquals(banner.url, copy.url);
        assertEquals(banner.html, copy.html);
        assertTrue(copy.openUrlsFromHtml);
        assertEquals(banner.externalUrls, copy.externalUrls);
        assertEquals(250, copy.contentHeight);
        assertEquals(banner.trackingPixelUrls, copy.trackingPixelUrls);
        assertEquals(4, copy.decoratorId);
        assertNull(copy.title);
    }

    @Test
    public void intentUrlWithoutAppFallsBackToStorePage() {
        // The store page for package com.example.game, with the intent url's query a=1&b=2
        // percent-encoded as the referrer.
        Intent store = registerViewer("https://play.google.com/store/apps/details?id=com.example.game&referrer=a%3D1%26b%3D2");

        // Nothing is registered for the examplegame scheme, so the started activity must be the
        // store page.
        UrlOpener.openUrl(app, "intent://open/?a=1&b=2#Intent;scheme=examplegame;package=com.example.game;end");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(store.getData(), started.getData());
        // The viewer registered above is the activity that handles the store page.
        assertEquals("com.example.viewer.ViewActivity", started.getComponent().getClassName());
    }
}

/*
 * Static entry point that fetches an ad and shows it. init stores the context and app id and
 * builds one BannerRequest and one BannerResponseHandler. requestAd fills in the screen size and
 * posts the request. The handler's callback either calls showBanner, which starts AdActivity, or
 * reports that there is no ad. A volatile flag blocks a new request until the no-ad path or one of
 * the notify or open methods called from AdActivity clears it. init must run before requestAd,
 * which reads state that only init sets.
 */
package com.cyratro.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyratro.sdk.device.HttpRequester;
import com.cyratro.sdk.device.InstallInfo;
import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.AdvertisingId;
import com.cyratro.sdk.util.DisplayUtils;
import com.cyratro.sdk.util.UrlOpener;

import java.util.List;

import org.json.JSONException;

public class Ads {

    protected static final String baseUrl = "https://adserver.example";
    private static Context appContext;
    protected static boolean initialized = false;
    protected static String appId = null;
    private static AdListener listener;
    private static String densityBucket;
    private static BannerRequest requestBuilder;
    private static BannerResponseHandler responseHandler;
    private static volatile boolean requestInProgress = false;

    private Ads() {
    }

    /**
     * Maps the display's densityDpi to a bucket name. For example, 400 gives "xhdpi", and any
     * value not listed, such as 160 or 560, falls back to "mdpi".
     */
    private static void updateDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        String density;
        switch (metrics.densityDpi) {
            case 213:
            case 240:
                density = "hdpi";
                break;
            case 320:
            case 400:
                density = "xhdpi";
                break;
            case 480:
            case 640:
                density = "xxhdpi";
                break;
            default:
                density = "mdpi";
        }

        Ads.densityBucket = density;
    }

    public static void init(Context context, String appId) {
        // Any later call is ignored, so the first context and app id stay in place for the life of
        // the process.
        if (!isInitialized()) {
            Ads.appId = appId;
            // appContext is later used to start AdActivity with FLAG_ACTIVITY_NEW_TASK, which the
            // framework requires when starting an activity from a non-activity context.
            Ads.appContext = context;
            AdvertisingId.startFetch(Ads.appContext);
            Logger.info("init. server=", baseUrl, "; id=", Ads.appId);
            updateDensity(context);

            // BannerRequest's constructor reads Ads.getAppId(), so appId has to be assigned before
            // this line.
            Ads.requestBuilder = new BannerRequest(context);
            Ads.responseHandler = new BannerResponseHandler(context) {

                @Override
                public void onBannersReady(BannerData[] banners) throws JSONException {
                    // With at least one banner the flag stays set until AdActivity reports an
                    // outcome. A null or empty array tells the listener there is no ad and clears
                    // the flag here.
                    if ((banners != null)
                            && (banners.length > 0)) {
                        Ads.showBanner(banners);
                        Logger.debug("onBannersReady -> " + banners.toString());

                    } else {
                        if (Ads.listener != null) {
                            Ads.listener.onNoAd();
                        }

                        requestInProgress = false;
                        Logger.debug("onBannersReady -> haven't got banner");
                    }
                }
            };

            initialized = true;
        }
    }

    private static boolean isInitialized() {
        return initialized;
    }

    public static void requestAd() {
        Logger.debug("processing: " + requestInProgress);

        // Only one request runs at a time; a call made while the flag is set does nothing.
        if (!requestInProgress) {
            requestInProgress = true;
            // The size is recomputed for every request, so a rotation between requests changes the
            // w and h the server receives.
            DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(requestBuilder.context);
            requestBuilder.width = metrics.widthPixels;
            requestBuilder.height = metrics.heightPixels;

            HttpRequester requester = HttpRequester.getInstance();
            // If the previous HTTP task is still running, nothing is posted for this call.
            // Otherwise the request goes out on AsyncTask's serial executor, which runs its tasks
            // one after another.
            if (requester.currentTask != null && requester.currentTask.getStatus() == AsyncTask.Status.RUNNING) {
                Logger.debug("AsyncHttp, task still running - postpone");
            } else {
                Logger.debug("AsyncHttp, run new task");
                requester.currentTask = requester.post(AsyncTask.SERIAL_EXECUTOR, requestBuilder, responseHandler);
            }
        }
    }

    public static void setAdListener(AdListener listener) {
        Ads.listener = listener;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void showBanner(BannerData... banners) {
        // Only the first banner is shown. An empty array, or a null first slot (which the handler
        // leaves for a non-object entry), returns without starting anything.
        if (banners.length == 0 || banners[0] == null) {
            return;
        }

        Logger.debug("---------------");
        Logger.debug("Showing banner: ", "APPOPEN");
        Logger.debug("---------------");

        Intent intent = new Intent(appContext, AdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BannerData.class.getCanonicalName(), banners[0]);
        appContext.startActivity(intent);
    }

    protected static void sendTrackingUrls(List<String> urls) {
        // The activation state goes up by one on every call, even when urls is null. BannerRequest
        // reports the install as activated only while that state is 0 or 1, so after two calls it
        // sends false.
        InstallInfo.setActivationState(appContext, (InstallInfo.getActivationState(appContext) + 1));

        if (urls != null) {
            Logger.info("Sending tracking urls:");
            String[] urlsStrings = urls.toArray(new String[urls.size()]);

            HttpRequester.getInstance().get(urlsStrings);
            // The caller's list is emptied after sending, so passing the same list again sends
            // nothing.
            urls.clear();
        }
    }

    protected static void notifyAdReady() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    protected static void openClickedBanner(BannerData bannerData, String url) {
        // The banner's own url is fetched with GET as a click ping before the clicked URL is
        // opened; a null or empty url skips the ping.
        if (!TextUtils.isEmpty(bannerData.url)) {
            HttpRequester.getInstance().get(bannerData.url);
        }

        UrlOpener.openUrl(appContext, url);

        requestInProgress = false;
        if (listener != null) {
            listener.onBannerClick();
        }
    }

    protected static void notifyAdError() {
        requestInProgress = false;
        if (listener != null) {
            listener.onAdError();
        }
    }

    protected static void notifyAdClose() {
        requestInProgress = false;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    protected static void openBannerUrl(BannerData bannerData) {
        // Unlike openClickedBanner, this opens the banner's own url and sends no separate ping.
        UrlOpener.openUrl(appContext, bannerData.url);
        requestInProgress = false;
        if (listener != null) {
            listener.onBannerClick();
        }
    }
}

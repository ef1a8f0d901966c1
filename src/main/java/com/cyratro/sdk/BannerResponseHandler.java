/*
 * Turns the server's JSON reply into BannerData objects and passes them to onBannersReady, which
 * the anonymous subclass in Ads.init implements. A non-zero configVersion in the reply updates the
 * config fields and is stored in default shared preferences, where BannerRequest reads it for the
 * next request. Each element of the banners array is then mapped field by field. Missing values
 * and the text "null" become Java null or a default. The parsed array is also kept in the public
 * banners field.
 */
package com.cyratro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyratro.sdk.device.BaseResponse;
import com.cyratro.sdk.log.Logger;
import com.cyratro.sdk.util.UrlOpener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerResponseHandler extends BaseResponse {

    private final Context context;

    public BannerData[] banners;
    public long configVersion = 0;

    public JSONArray domains = null;
    public JSONObject configUpdates = null;
    public JSONArray decorators = null;

    public BannerResponseHandler(Context context) {
        this.context = context;
    }

    public abstract void onBannersReady(BannerData[] banners) throws JSONException;

    @Override
    public final void parseJson(JSONObject response) throws JSONException {
        // getJSONArray throws JSONException when "banners" is missing or is not an array, so in
        // that case nothing is parsed and onBannersReady is not called.
        JSONArray bannersJson = response.getJSONArray("banners");


        long configVersion = response.optLong("configVersion", 0);
        // A missing configVersion, or one equal to 0, leaves the config fields and the stored
        // version unchanged.
        if (configVersion != 0) {
            // new config
            configUpdates = response.optJSONObject("configUpdates");
            domains = response.optJSONArray("domains");
            decorators = response.optJSONArray("decorators");

            this.configVersion = configVersion;
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("configVersion", configVersion);
                // commit writes synchronously, so the new value is in place before the next
                // BannerRequest reads it.
                editor.commit();

                Logger.debug("BannerHttpResponse -> set configVersion:" + configVersion);
            }
        }

        // The array is sized to the raw element count. An element that is not an object leaves its
        // slot null, so [{...}, 5] gives null as the second entry.
        banners = new BannerData[bannersJson.length()];
        for (int index = 0; index < bannersJson.length(); index++) {
            JSONObject json = bannersJson.optJSONObject(index);
            if (json == null) {
                continue;
            }

            BannerData bannerData = new BannerData();

            // A missing bannerType reads as an empty string and leaves type null. Matching ignores
            // case, so "android_link" gives Link, and an unrecognised value gives null.
            String bannerType = json.optString("bannerType");
            if (bannerType != null && bannerType.length() > 0) {
                AdFormatResolver.AdType type;
                if (TextUtils.isEmpty(bannerType)) {
                    type = null;
                } else if (bannerType.equalsIgnoreCase("ANDROID_STANDARD")) {
                    type = AdFormatResolver.AdType.TopScreen;
                } else if (bannerType.equalsIgnoreCase("ANDROID_FULLSCREEN")) {
                    type = AdFormatResolver.AdType.Fullscreen;
                } else if (bannerType.equalsIgnoreCase("ANDROID_SQUARE")) {
                    type = AdFormatResolver.AdType.Square;
                } else if (bannerType.equalsIgnoreCase("ANDROID_LINK")) {
                    type = AdFormatResolver.AdType.Link;
                } else if (bannerType.equalsIgnoreCase("ANDROID_NOTIFICATION")) {
                    type = AdFormatResolver.AdType.Notification;
                } else if (bannerType.equalsIgnoreCase("ANDROID_OFFER")) {
                    type = AdFormatResolver.AdType.Offer;
                } else {
                    type = null;
                }
                bannerData.type = type;
            }

            String openType = json.optString("openType");
            // A missing, empty or literal "null" openType falls back by banner type: Link opens
            // externally and every other type internally. The fallback reads type, so this block
            // has to stay after the bannerType block. A value other than internal or external
            // gives null.
            if (openType != null && openType.length() != 0 && !openType.equalsIgnoreCase("null")) {
                UrlOpener.UrlTarget target;
                if (TextUtils.isEmpty(openType)) {
                    target = null;
                } else if (openType.equalsIgnoreCase("internal")) {
                    target = UrlOpener.UrlTarget.Internal;
                } else if (openType.equalsIgnoreCase("external")) {
                    target = UrlOpener.UrlTarget.External;
                } else {
                    target = null;
                }
                bannerData.openType = target;
            } else {
                if (bannerData.type == AdFormatResolver.AdType.Link) {
                    bannerData.openType = UrlOpener.UrlTarget.External;
                } else {
                    bannerData.openType = UrlOpener.UrlTarget.Internal;
                }
            }

            // Numeric fields that are missing or not numbers read as 0.
            bannerData.id = json.optInt("id");
            bannerData.status = json.optString("status");

            bannerData.campaignId = json.optInt("campaignId");
            bannerData.guid = json.optString("guid");

            bannerData.imageWidth = json.optInt("imageWidth");
            bannerData.imageHeight = json.optInt("imageHeight");

            bannerData.image = json.optString("image");
            // optString returns the text "null" for a JSON null, so checks like this one turn it,
            // in any letter case, back into Java null.
            if (bannerData.image != null && bannerData.image.equalsIgnoreCase("null")) {
                bannerData.image = null;
            }

            bannerData.title = json.optString("title");
            if (bannerData.title != null && bannerData.title.equalsIgnoreCase("null")) {
                bannerData.title = null;
            }

            bannerData.url = json.optString("url");
            if (bannerData.url != null && bannerData.url.equalsIgnoreCase("null")) {
                bannerData.url = null;
            }

            // Each element is stored as text, so a numeric element such as 5 becomes "5".
            JSONArray trackingPixelJson = json.optJSONArray("trackingPixelUrl");
            if (trackingPixelJson != null) {
                for (int i = 0; i < trackingPixelJson.length(); i++) {
                    String value = trackingPixelJson.optString(i);
                    bannerData.trackingPixelUrls.add(value);
                }
            }

            bannerData.decoratorId = json.optInt("decoratorId");

            bannerData.html = json.optString("html");
            if (bannerData.html != null && bannerData.html.equalsIgnoreCase("null")) {
                bannerData.html = null;
            }

            bannerData.openUrlsFromHtml = json.optBoolean("openUrlsFromHtml", false);
            JSONArray external = json.optJSONArray("externalUrls");
            if (external != null) {
                for (int i = 0; i < external.length(); i++) {
                    String url = external.optString(i);
                    bannerData.externalUrls.add(url);
                }
            }
            // This fixed host entry is appended after the server's list for every banner, so
            // externalUrls is never empty.
            bannerData.externalUrls.add("googleads.g.doubleclick.net/aclk");

            bannerData.contentWidth = json.optInt("contentWidth");
            bannerData.contentHeight = json.optInt("contentHeight");

            bannerData.description = json.optString("description");
            if (bannerData.description != null && bannerData.description.equalsIgnoreCase("null")) {
                bannerData.description = null;
            }
            bannerData.buttonOkText = json.optString("buttonOkText");
            if (bannerData.buttonOkText != null && bannerData.buttonOkText.equalsIgnoreCase("null")) {
                bannerData.buttonOkText = null;
            }
            bannerData.buttonCancelText = json.optString("buttonCancelText");
            if (bannerData.buttonCancelText != null && bannerData.buttonCancelText.equalsIgnoreCase("null")) {
                bannerData.buttonCancelText = null;
            }

            // The host app's package name is used when bundle is missing, empty or the text
            // "null".
            bannerData.bundle = json.optString("bundle", context.getPackageName());
            if (TextUtils.isEmpty(bannerData.bundle) || bannerData.bundle.equalsIgnoreCase("null")) {
                bannerData.bundle = context.getPackageName();
            }

            bannerData.sdk = json.optString("sdk");
            if (bannerData.sdk != null && bannerData.sdk.equalsIgnoreCase("null")) {
                bannerData.sdk = null;
            }

            banners[index] = bannerData;
        }

        // The subclass receives the full array, including any null slots; Ads only shows the first
        // entry.
        onBannersReady(banners);
    }

    @Override
    public final void reset() {
    }
}

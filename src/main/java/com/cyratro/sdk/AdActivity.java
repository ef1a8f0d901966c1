/*
 * Shows one banner full-screen. Ads.showBanner passes it in as a parcelled extra, and an
 * HtmlBannerPresenter draws it inside a FrameLayout. The presenter reports loading, clicks, back
 * and close through a listener. Each callback forwards to a static method on Ads, and all but
 * onLoaded and onDismiss then finish the activity. Those Ads methods clear the shared request
 * flag, so closing the ad here is what lets the next ad request proceed.
 */
package com.cyratro.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyratro.sdk.banner.BannerPresenter;
import com.cyratro.sdk.banner.HtmlBannerPresenter;
import com.cyratro.sdk.util.DisplayUtils;

import java.util.List;

public class AdActivity extends Activity {

    private HtmlBannerPresenter bannerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView at the end of onCreate, or
        // the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The extra key is the banner class's canonical name, the same key Ads.showBanner uses
        // when it adds the banner to the intent.
        final BannerData bannerData = getIntent().getParcelableExtra(BannerData.class.getCanonicalName());
        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(this);
        // Locks the orientation to the screen's current shape. For example, 1920x1080 gives
        // landscape and 1080x1920 gives portrait, and a square screen counts as landscape.
        if (metrics.widthPixels >= metrics.heightPixels) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final FrameLayout frameLayout = new FrameLayout(this);
        // The callbacks read the bannerController field when they fire, not when they are created,
        // so they see the presenter once this assignment has completed.
        bannerController = new HtmlBannerPresenter(new BannerPresenter.PresenterListener() {

            @Override
            public void onTrackingUrls(List<String> trackingUrls) {
                Ads.sendTrackingUrls(trackingUrls);
            }

            @Override
            public void onLoaded() {
                Ads.notifyAdReady();
                // Redraws the container once the content has loaded; Ads.notifyAdReady leaves the
                // request flag set.
                frameLayout.invalidate();
            }

            @Override
            public void onUrlOpen(BannerData bannerData, String openUrl) {
                Ads.openClickedBanner(bannerData, openUrl);
                // The presenter is cleared before finishing; Ads.openClickedBanner has already
                // opened the URL and reset the request flag.
                bannerController.clear();
                AdActivity.this.finish();
            }

            @Override
            public void onBack() {
                // A back action inside the banner is reported as an error. The hardware back press
                // below reports a close instead.
                Ads.notifyAdError();
                bannerController.clear();
                AdActivity.this.finish();
            }

            @Override
            public void onClose() {
                Ads.notifyAdClose();
                bannerController.clear();
                AdActivity.this.finish();
            }

            @Override
            public void onClick(BannerData bannerData) {
                // Ads.openBannerUrl opens the banner's own url and resets the request flag before
                // the activity finishes.
                Ads.openBannerUrl(bannerData);
                AdActivity.this.finish();
            }

            @Override
            public void onDismiss() {

            }
        });

        frameLayout.addView(bannerController.createView(this, bannerData));
        setContentView(frameLayout);
    }

    @Override
    public void onBackPressed() {
        // The presenter is cleared and the close reported before super finishes the activity, so
        // listeners hear onAdClose while it is still on screen.
        if (bannerController != null) {
            bannerController.clear();
            Ads.notifyAdClose();
        }

        super.onBackPressed();
    }
}

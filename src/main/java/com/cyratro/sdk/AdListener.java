package com.cyratro.sdk;

/**
 * Callbacks of one requestAd cycle, called on the main thread.
 */
public interface AdListener {
    void onNoAd();

    void onAdReady();

    void onBannerClick();

    void onAdClose();

    void onAdError();
}

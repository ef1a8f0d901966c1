package com.cyratro.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.cyratro.sdk.BannerData;

import java.util.List;

/**
 * Base for banner presenters. Subclasses build the view, report events through the listener and
 * release their views in clear().
 */
public abstract class BannerPresenter {

    // Listener for the presenter events
    protected final PresenterListener listener;

    /**
     * Listener for the presenter events
     */
    public interface PresenterListener {
        /**
         * Called when the banner is loaded and ready
         */
        void onLoaded();

        /**
         * Called when a click is detected
         */
        void onClick(final BannerData data);

        /**
         * Called when an url requested by the banner has to be opened
         *
         * @param banner    Banner info
         * @param url       Url requested to open
         */
        void onUrlOpen(final BannerData banner, final String url);

        /**
         * Called when there are tracking urls to be fired
         *
         * @param trackingUrls   Tracking urls
         */
        void onTrackingUrls(final List<String> trackingUrls);

        /**
         * Called when the banner is going to be dismissed
         */
        void onDismiss();

        /**
         * Called when the banner should be closed
         */
        void onClose();

        /**
         * Called on a back event
         */
        void onBack();

    }

    /**
     * The listener is held for the presenter's lifetime and shared with subclasses. It is not
     * null-checked here, so every callback assumes a non-null listener.
     */
    public BannerPresenter(final PresenterListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a view for the banner
     *
     * @param context       Context
     * @param data          Banner data (including url or html and other info)
     *
     * @return FrameLayout
     */
    public abstract FrameLayout createView(final Context context, final BannerData data);

    /**
     * @return boolean - if the banner is ready
     */
    public boolean isReady() {
        // The base treats the banner as ready at once. Presenters that load asynchronously
        // override this with their own load state.
        return true;
    }

    /**
     * Update the focus
     */
    public void focus() {
        // Left blank
    }

    /**
     * Cleans up the presenter
     */
    public abstract void clear();
}

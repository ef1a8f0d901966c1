package com.cyratro.sdk;

/**
 * Pages of the banner's web views (see HtmlBannerPresenter). Sizes and positions are in
 * density-independent units, as ScalableWebView's setSize and setPosition take them.
 */
public final class BannerHtmlTemplates {
    private static final int CLOSE_SIZE = 32;

    /**
     * The border page: dims the screen, centres the banner view ("Banner") at its size and puts the
     * close view ("Close") at the banner's top right corner.
     */
    public static String getBannerLayoutHtml() {
        return "<html><body style=\"margin:0;background:rgba(0,0,0,0.7)\"><script>"
                + "var info = JSON.parse(Border.getInfo());"
                + "Border.setSize(info.screenWidth, info.screenHeight);"
                + "Banner.setSize(info.bannerWidth, info.bannerHeight);"
                + "Banner.setPosition(info.left, info.top);"
                + "Close.setSize(" + CLOSE_SIZE + ", " + CLOSE_SIZE + ");"
                + "Close.setPosition(info.left + info.bannerWidth - " + CLOSE_SIZE + ", info.top);"
                + "</script></body></html>";
    }

    /**
     * The close view's page: a white cross on a dark square.
     */
    public static String getBackgroundImageHtml() {
        return "<html><body style=\"margin:0;background:#333;color:#fff;font:bold 24px sans-serif;"
                + "text-align:center;line-height:" + CLOSE_SIZE + "px\">&#x2715;</body></html>";
    }
}

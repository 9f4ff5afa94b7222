// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.banner;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize flexibleSize(int width, int height) { return new AdSize(width, height); }
}

// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}

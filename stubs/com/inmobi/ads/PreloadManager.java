// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads;

public interface PreloadManager {
    void preload();

    void load();
}

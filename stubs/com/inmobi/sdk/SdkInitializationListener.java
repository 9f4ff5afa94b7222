// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}

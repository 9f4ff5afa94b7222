// Stand-in for the MoPub SDK (com.mopub.common), written for this project's adapter: not the real SDK.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}

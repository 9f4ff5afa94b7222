// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}

// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), written for this project's adapter: not the real SDK.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    String getAdLoadFailureInfo();
}

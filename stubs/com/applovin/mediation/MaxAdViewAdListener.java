// Stand-in for the AppLovin MAX SDK (com.applovin.mediation), written for this project's adapter: not the real SDK.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}

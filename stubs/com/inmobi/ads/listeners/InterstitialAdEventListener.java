// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import java.util.Map;

public abstract class InterstitialAdEventListener {
    public abstract void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info);

    public abstract void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

    public abstract void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info);

    public abstract void onAdFetchFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

    public abstract void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info);

    public abstract void onAdDismissed(InMobiInterstitial ad);

    public abstract void onAdDisplayFailed(InMobiInterstitial ad);

    public abstract void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params);

    public abstract void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards);
}

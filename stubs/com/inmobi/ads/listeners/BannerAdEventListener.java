// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import java.util.Map;

public abstract class BannerAdEventListener {
    public abstract void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info);

    public abstract void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);

    public abstract void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info);

    public abstract void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus status);

    public abstract void onAdClicked(InMobiBanner ad, Map<Object, Object> params);
}

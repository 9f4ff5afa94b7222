// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.internal.Constants;

public class MediationRequest {
    public MediationRequest(Constants.AdType adType, int placementId) {
    }

    public void setBannerRefreshInterval(int seconds) {
    }
}

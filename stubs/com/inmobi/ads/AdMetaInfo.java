// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads;

import org.json.JSONObject;

public final class AdMetaInfo {
    AdMetaInfo() {
    }

    /**
     * Fixed bid in this stub, unlike InMobi's per-ad value.
     */
    public double getBid() {
        return 1.0;
    }

    public JSONObject getBidInfo() {
        return new JSONObject();
    }
}

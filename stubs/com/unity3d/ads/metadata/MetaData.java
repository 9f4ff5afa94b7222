// Stand-in for the Unity Ads SDK (com.unity3d.ads.metadata), written for this project's adapter: not the real SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    /**
     * Nothing is stored here, unlike the real SDK.
     */
    public void commit() {
    }
}

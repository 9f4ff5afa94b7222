// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException error);

    void onAutoCacheAdAvailable(String placementId);
}

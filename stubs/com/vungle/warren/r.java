// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

public interface r {
    void a(String placementId);

    void a(String placementId, a_2 error);
}

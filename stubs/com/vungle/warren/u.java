// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import com.vungle.warren.error.a_2;

public interface u {
    void a(String placementId, a_2 error);

    void a(String placementId, boolean completed, boolean clicked);

    void b(String placementId);

    void c(String placementId);

    void d(String placementId);

    void e(String placementId);

    void f(String placementId);

    void g(String placementId);

    void h(String placementId);
}

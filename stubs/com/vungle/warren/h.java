// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class h {
    private h() {}

    public static void a(String placementId, String markup, g_2 config, r callback) {
        Vungle.load(placementId, markup, callback);
    }

    public static ad a(String placementId, String markup, g_2 config, u callback) {
        if (!Vungle.take(placementId, markup)) return null;
        return new ad(Vungle.context, placementId, config.size, callback, false);
    }
}

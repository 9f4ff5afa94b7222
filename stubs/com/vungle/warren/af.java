// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.view.View;

public class af {
    private final ad view;

    af(Context context, String placementId, AdConfig.AdSize size, u callback) {
        view = new ad(context, placementId, size, callback, true);
    }

    public View a() { return view; }

    public void b() { view.b(); }

    public void setAdVisibility(boolean visible) {}
}

// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

import android.content.Context;
import android.view.View;

/**
 * Sizes itself to the ad size times screen density but draws no creative, unlike the SDK's banner
 * view.
 */
public class ad extends View {
    private final String placementId;
    private final AdConfig.AdSize size;
    private final u callback;
    private final boolean impressionOnAttach;
    private boolean shown;
    private boolean destroyed;

    ad(Context context, String placementId, AdConfig.AdSize size, u callback, boolean impressionOnAttach) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        this.callback = callback;
        this.impressionOnAttach = impressionOnAttach;
    }

    public void setAdVisibility(boolean visible) {}

    public void a(boolean disableLifeCycleManagement) {}

    public void a() { impression(); }

    public void b() { destroyed = true; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impressionOnAttach) impression();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
    }

    private void impression() {
        if (shown || destroyed) return;
        shown = true;
        Vungle.post(() -> {
            if (!destroyed) callback.g(placementId);
        });
    }
}

// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class e extends View {
    private final String zoneId;
    private final f listener;
    private boolean shown;
    private boolean destroyed;

    e(Context context, String zoneId, d size, f listener) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(size.width * density), Math.round(size.height * density)));
    }

    public String getZoneId() {
        return zoneId;
    }

    public void b() {
        destroyed = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown || destroyed) return;
        shown = true;
        b.post(() -> listener.b(this));
    }
}

// Stand-in for the AppLovin SDK (com.applovin.adview), written for this project's adapter: not the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        boolean leader = size == AppLovinAdSize.LEADER;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round((leader ? 728 : 320) * density), Math.round((leader ? 90 : 50) * density)));
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {}

    /**
     * This stub draws nothing and reports nothing here, unlike AppLovin's view, which renders the
     * given ad.
     */
    public void renderAd(AppLovinAd ad) {}

    public void resume() {}

    public void pause() {}

    public void destroy() {}
}

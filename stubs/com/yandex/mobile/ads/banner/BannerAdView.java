// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/**
 * Unlike the Yandex banner, this view draws nothing and ignores the AdRequest; loadAd fills any
 * non-empty block id and never calls onLeftApplication.
 */
public class BannerAdView extends View {
    private String blockId;
    private AdSize size;
    private BannerAdEventListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) { super(context); }

    public void setBlockId(String blockId) { this.blockId = blockId; }

    public void setAdSize(AdSize size) { this.size = size; }

    public void setBannerAdEventListener(BannerAdEventListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        String id = blockId;
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdEventListener target = listener;
            if (destroyed || target == null) return;
            if (id == null || id.isEmpty()) target.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NO_FILL, "No fill"));
            else target.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (size == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(size.width * density), Math.round(size.height * density));
    }
}

// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubView extends View {
    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private String keywords;

    public enum MoPubAdSize { HEIGHT_50, HEIGHT_90, HEIGHT_250 }

    public interface BannerAdListener {
        default void onBannerLoaded(MoPubView banner) {
        }

        default void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        }

        default void onBannerClicked(MoPubView banner) {
        }

        default void onBannerExpanded(MoPubView banner) {
        }

        default void onBannerCollapsed(MoPubView banner) {
        }
    }

    public MoPubView(Context context) {
        super(context);
    }

    public BannerAdListener getBannerAdListener() {
        return bannerAdListener;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * This setter and the two below do nothing in this stub.
     */
    public void setUserDataKeywords(String userDataKeywords) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setTesting(boolean testing) {
    }

    /**
     * The size is ignored and the view draws no ad; any non-empty ad unit id reports loaded, with
     * no request made.
     */
    public void loadAd(MoPubAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> {
            BannerAdListener l = bannerAdListener;
            if (l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) l.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            else l.onBannerLoaded(this);
        });
    }

    public void destroy() {
        bannerAdListener = null;
    }
}

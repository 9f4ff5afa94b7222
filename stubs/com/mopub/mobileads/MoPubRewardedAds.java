// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class MoPubRewardedAds {
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
    private static volatile MoPubRewardedAdListener listener;

    private MoPubRewardedAds() {
    }

    public static void setRewardedAdListener(MoPubRewardedAdListener rewardedListener) {
        listener = rewardedListener;
    }

    /**
     * The request parameters are ignored, and any non-empty ad unit id fills without a network
     * request.
     */
    public static void loadRewardedAd(String adUnitId, MoPubRewardedAdManager.RequestParameters parameters) {
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (l != null) l.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                return;
            }
            loaded.add(adUnitId);
            if (l != null) l.onRewardedAdLoadSuccess(adUnitId);
        });
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    /**
     * No video plays; a loaded ad posts started, completed with a blank MoPubReward, and closed.
     */
    public static void showRewardedAd(String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) l.onRewardedAdStarted(adUnitId);
        });
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) l.onRewardedAdCompleted(Collections.singleton(adUnitId), new MoPubReward());
        });
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) l.onRewardedAdClosed(adUnitId);
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

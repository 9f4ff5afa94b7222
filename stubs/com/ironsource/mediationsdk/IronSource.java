// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project's adapter: not the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    private static final int NO_FILL = 606;
    private static final int NO_ADS_TO_SHOW = 509;
    private static final Set<String> readyInterstitials = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> readyRewarded = Collections.synchronizedSet(new HashSet<String>());
    private static volatile ISDemandOnlyInterstitialListener interstitialListener;
    private static volatile ISDemandOnlyRewardedVideoListener rewardedListener;

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private IronSource() {
    }

    /**
     * Does nothing in this stub, unlike IronSource, which initializes the SDK; loads here work
     * without it.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String userId) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setSegment(IronSourceSegment segment) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void setLogListener(LogListener listener) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /**
     * No ad is requested: a non-empty instance id always fills on the main thread, and a null or
     * empty one gets a no-fill error.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (instanceId == null || instanceId.isEmpty()) {
                if (l != null) l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(NO_FILL, "No Fill"));
                return;
            }
            readyInterstitials.add(instanceId);
            if (l != null) l.onInterstitialAdReady(instanceId);
        });
    }

    /**
     * Nothing is displayed; a loaded ad only posts the opened and closed callbacks, and no click
     * is ever reported.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!readyInterstitials.remove(instanceId)) {
            post(() -> {
                ISDemandOnlyInterstitialListener l = interstitialListener;
                if (l != null) l.onInterstitialAdShowFailed(instanceId, new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
            });
            return;
        }
        post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdOpened(instanceId);
        });
        post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l != null) l.onInterstitialAdClosed(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (instanceId == null || instanceId.isEmpty()) {
                if (l != null) l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(NO_FILL, "No Fill"));
                return;
            }
            readyRewarded.add(instanceId);
            if (l != null) l.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    /**
     * No video plays; a loaded ad only posts opened, rewarded and closed, in that order.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!readyRewarded.remove(instanceId)) {
            post(() -> {
                ISDemandOnlyRewardedVideoListener l = rewardedListener;
                if (l != null) l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"));
            });
            return;
        }
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (l != null) l.onRewardedVideoAdOpened(instanceId);
        });
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (l != null) l.onRewardedVideoAdRewarded(instanceId);
        });
        post(() -> {
            ISDemandOnlyRewardedVideoListener l = rewardedListener;
            if (l != null) l.onRewardedVideoAdClosed(instanceId);
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

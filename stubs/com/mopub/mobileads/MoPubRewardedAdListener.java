// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

public interface MoPubRewardedAdListener {
    default void onRewardedAdLoadSuccess(String adUnitId) {
    }

    default void onRewardedAdLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
    }

    default void onRewardedAdStarted(String adUnitId) {
    }

    default void onRewardedAdCompleted(Set<String> adUnitIds, MoPubReward reward) {
    }

    default void onRewardedAdClosed(String adUnitId) {
    }

    default void onRewardedAdShowError(String adUnitId, MoPubErrorCode errorCode) {
    }

    default void onRewardedAdClicked(String adUnitId) {
    }
}

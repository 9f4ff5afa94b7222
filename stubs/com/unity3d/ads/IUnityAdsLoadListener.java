// Stand-in for the Unity Ads SDK (com.unity3d.ads), written for this project's adapter: not the real SDK.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}

// Stand-in for the Unity Ads SDK (com.unity3d.services.banners), written for this project's adapter: not the real SDK.
package com.unity3d.services.banners;

public class UnityBannerSize {
    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

// Stand-in for the Unity Ads SDK (com.unity3d.services.banners), written for this project's adapter: not the real SDK.
package com.unity3d.services.banners;

public enum BannerErrorCode { NO_FILL }

package com.cleversolutions.adapters

import com.cleversolutions.ads.mediation.AdNetworkBase

/**
 * Finds each network's SDK and adapter by class name, so a network whose SDK or adapter is not
 * in the app is skipped.
 */
internal object AdapterRegistry {
    private const val PACKAGE = "com.cleversolutions.adapters"

    // Network name to the SDK class that shows it is present and the adapter class.
    private val networks = mapOf(
        "AdMob" to ("com.google.android.gms.ads.MobileAds" to "admob.AdMobNetwork"),
        "AppLovin" to ("com.applovin.sdk.AppLovinSdk" to "applovin.AppLovinAdapter"),
        "MAX" to ("com.applovin.sdk.AppLovinSdk" to "applovin.AppLovinAdapter"),
        "IronSource" to ("com.ironsource.mediationsdk.IronSource" to "ironsource.IronSourceAdapter"),
        "Facebook" to ("com.facebook.ads.AudienceNetworkAds" to "audiencenet.FacebookAdapter"),
        "InMobi" to ("com.inmobi.sdk.InMobiSdk" to "inmobi.InMobiAdapter"),
        "Unity" to ("com.unity3d.ads.UnityAds" to "unity.UnityAdapter"),
        "Vungle" to ("com.vungle.warren.Vungle" to "vungle.VungleAdapter"),
        "AdColony" to ("com.adcolony.sdk.b" to "adcolony.AdColonyProvider"),
        "myTarget" to ("com.my.target.common.MyTargetManager" to "mytarget.MyTargetProvider"),
        "MoPub" to ("com.mopub.common.MoPub" to "mopub.MoPubAdapter"),
        "Yandex" to ("com.yandex.mobile.ads.common.MobileAds" to "yandex.YandexNetwork"),
        "SuperAwesome" to ("tv.superawesome.sdk.publisher.SAVersion" to "awesome.SuperAwesomeAdapter"),
        "FairBid" to ("com.fyber.FairBid" to "fairbid.FairBidAdapter"),
        "Kidoz" to ("com.kidoz.sdk.api.KidozSDK" to "kidoz.KidozAdapter")
    )

    /**
     * Null for a network this registry does not know.
     */
    fun isSdkAvailable(net: String): Boolean? {
        // Unknown names give null; a known network whose SDK class is absent gives false.
        val sdkClass = networks[net]?.first ?: return null
        return try {
            // Loading the class is the presence test; only ClassNotFoundException counts as
            // absent.
            Class.forName(sdkClass)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Throws ClassNotFoundException when the network's adapter is not built in.
     */
    fun createAdapter(net: String): AdNetworkBase? {
        // An unknown network returns null before any class is loaded.
        val adapterClass = Class.forName("$PACKAGE." + (networks[net]?.second ?: return null))
        // A constructor taking one String gets the network name, so AppLovin and MAX build one
        // adapter class under two names.
        val withName = adapterClass.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(String::class.java)) }
        // Without such a constructor the no-argument one is used; a class that is not
        // AdNetworkBase fails the cast.
        return (withName?.newInstance(net) ?: adapterClass.getDeclaredConstructor().newInstance()) as AdNetworkBase
    }
}

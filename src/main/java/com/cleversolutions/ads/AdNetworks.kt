/*
 * Exposes a fixed, ordered list of network names to Java and Kotlin callers.
 */
package com.cleversolutions.ads

object AdNetworks {
    private val networks = listOf(
        "AdMob", "AppLovin", "MAX", "IronSource", "Facebook", "InMobi", "Unity", "Vungle",
        "AdColony", "myTarget", "MoPub", "Yandex", "SuperAwesome", "FairBid", "Kidoz"
    )

    @JvmStatic
    fun getNetworks(): Iterable<String> = networks
}

package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.MediationInfoData

/**
 * The mediation settings of an app: its networks and the waterfalls of each format as indices
 * into providers, with the eCPM of each provider.
 */
class AdsSettingsData {
    var actual = false
    var providers: List<MediationInfoData?> = emptyList()
    var banner = IntArray(0)
    var interstitial = IntArray(0)
    var rewarded = IntArray(0)
    var bEcpm = FloatArray(0)
    var iEcpm = FloatArray(0)
    var rEcpm = FloatArray(0)
    var banner_refresh = 0
    var inter_delay = -1
    var privacy: String? = null
    var cancelNetLvl = 0
    var collectLvl = 0
    var waterfallName: String? = null
    var sdkVersion = 0
    var userIP: String? = null
    var appName: String? = null
    var appCategories: String? = null
    var blockedAdCategories: String? = null
    var applovin_app_id: String? = null
    var admob_app_id: String? = null
    var ironsource_app_id: String? = null
}

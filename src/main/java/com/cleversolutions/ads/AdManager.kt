/*
 * Declares what the host app calls on one ad manager. It covers reading its id and last ad info,
 * enabling ad types, getting and setting the current AdSize, loading and showing interstitial and
 * rewarded ads with a per-show callback, and forwarding pause and resume.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.basement.ListenerList

interface AdManager {
    fun getManagerID(): String
    fun getLastAdInfo(type: AdType): String
    fun setLastPageAd(content: LastPageAdContent?)
    fun getLoadCallbacks(): ListenerList<AdLoadCallback>
    fun isTypeEnabled(type: AdType): Boolean
    fun setTypeEnabled(type: AdType, enable: Boolean)
    fun getCurrentAdType(): AdSize
    fun setCurrentAdType(value: AdSize)
    fun isReady(type: AdType): Boolean
    fun loadInterstitial()
    fun showInterstitial(activity: Activity, callback: AdCallback?)
    fun loadRewarded()
    fun showRewarded(activity: Activity, callback: AdCallback?)
    fun addInitCallback(callback: AdCallback)
    fun onPause()
    fun onResume()
}

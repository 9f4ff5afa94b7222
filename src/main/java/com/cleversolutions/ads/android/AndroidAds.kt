/*
 * Entry point object for the ads library. It exposes the version, a shared UserProfile that
 * adapters read when building ad requests, the global settings, the ad manager and a builder for
 * starting initialization. initialize(activity) only posts an ActivityInitTask to a worker thread
 * and returns at once.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.UserProfile
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.ActivityInitTask
import com.cleversolutions.internal.AdsSettingsImpl
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.InitBuilderImpl

object AndroidAds {

    @JvmStatic
    val version
        get() = "2.5.3"

    @JvmStatic
    val targeting = UserProfile()

    private val adSettings: AdSettings = AdsSettingsImpl()

    @JvmStatic
    fun initialize(activity: Activity) {
        TaskScheduler.postOnWorker(ActivityInitTask(activity))
    }

    @JvmStatic
    val settings
        get() = adSettings

    @JvmStatic
    val manager
        get() = ContextServiceHolder.adManager

    /**
     * Setters return the builder for chaining; start takes the context provider and returns the
     * AdManager.
     */
    interface InitBuilder {

        fun setInitializationListener(listener: OnInitializationListener): InitBuilder

        fun setDebugMode(enabled: Boolean): InitBuilder

        fun setAgeLimit(ageLimit: Int): InitBuilder

        fun setParameter(key: String, value: String): InitBuilder

        fun setAppKey(appKey: String): InitBuilder

        fun start(provider: ContextProvider): AdManager
    }

    @JvmStatic
    fun createBuilder(): InitBuilder = InitBuilderImpl(null)
}

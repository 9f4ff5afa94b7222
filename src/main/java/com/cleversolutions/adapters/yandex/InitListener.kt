/*
 * Initialization callback whose completion handler deliberately does nothing.
 */
package com.cleversolutions.adapters.yandex

import com.yandex.mobile.ads.common.InitializationListener

internal object InitListener : InitializationListener {
    override fun onInitializationCompleted() = Unit
}

package com.cleversolutions.lastpagead

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.internal.waterfall.WaterfallRequest

/**
 * The house banner made of the app's last page content; it is ready as soon as it is made.
 */
internal class LastPageAd(
    context: Context,
    content: LastPageAdContent,
    manager: WaterfallRequest,
    size: AdSize
) : BannerMediationAgent(false) {

    /**
     * Property initializers run before the init block, so the view is built before adSize is
     * assigned.
     */
    override val adView = LastPageView(context, this, content)

    /**
     * The house content needs no request, so the agent reports loaded from the start.
     */
    override val isLoaded: Boolean
        get() = true

    init {
        adSize = size
        initialize(AdType.Banner, manager, -1.0, null)
    }

    public override fun showAd() {
        adView.show()
    }
}

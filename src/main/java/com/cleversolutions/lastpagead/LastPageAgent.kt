/*
 * Reports itself always available and prepares nothing, so all work happens on show. Showing
 * builds a medium-rectangle LastPageAd that uses this agent's content listener and sets it as the
 * content of a full-screen dialog. postShown runs after the page is shown. Dismissing the dialog
 * schedules disposal of this agent.
 */
package com.cleversolutions.lastpagead

import android.app.Dialog
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.waterfall.WaterfallRequest

/**
 * The house full-screen ad: the last page content in a full-screen dialog over the activity.
 */
internal class LastPageAgent(
    private val content: LastPageAdContent,
    private val waterfall: WaterfallRequest
) : MediationAgent() {

    override val isAvailable: Boolean
        get() = true

    init {
        initialize(AdType.Interstitial, waterfall, -1.0, null)
    }

    override fun onPrepare() {}

    override fun showAd() {
        // Without an activity, the show throws instead of opening a dialog.
        val activity = activity ?: throw IllegalStateException("No activity to show the last page ad")
        val page = LastPageAd(activity, content, waterfall, AdSize.MEDIUM_RECTANGLE)
        page.setContentListener(getContentListener())
        Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(page.adView)
            setOnDismissListener { scheduleDispose() }
            show()
        }
        page.showAd()
        postShown()
    }
}

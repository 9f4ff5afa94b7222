/*
 * Uses an unknown network name, so no network fills, and checks the last page ad as the fallback.
 * In a banner view, the house ad must become the child view, show the given headline and keep the
 * banner size. Full screen, a show fails with No Fill until content is set. After that, it opens a
 * dialog whose open button reports a click and starts the link, and dismissing the dialog reports
 * complete and closed.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.widget.TextView
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.android.R
import com.cleversolutions.lastpagead.LastPageView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastPageAdTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun lastPageAdShowsWhenNoNetworkFills() {
        val manager = startNetwork(activity, "NoSuchNetwork", "{}")
        manager.setLastPageAd(LastPageAdContent("Headline", "Text", "https://example.org", "", ""))
        // The size comes from the XML attribute value "banner", which is checked later as
        // AdSize.Banner.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bannerSize, "banner").build()
        val recorder = Recorder()
        val view = CASBannerView(activity, attrs)
        // The manager, the callback and the attachment are set inside the block, so the load they
        // trigger is recorded.
        recorder.expect("banner loaded") {
            view.manager = manager
            view.loadCallback = recorder
            activity.setContentView(view)
        }
        val page = view.getChildAt(0) as LastPageView
        assertEquals("Headline", page.findViewById<TextView>(R.id.casAdTitle)!!.text.toString())
        assertEquals(AdSize.Banner, view.size)
    }

    @Test
    fun lastPageAdShowsFullScreenWhenNothingLoaded() {
        val manager = startNetwork(activity, "NoSuchNetwork", "{}")
        val shows = Recorder()
        assertEquals(listOf("show failed No Fill"), shows.expect("show failed No Fill") { manager.showInterstitial(activity, shows) })
        manager.setLastPageAd(LastPageAdContent("Headline", "Text", "https://example.org", "", ""))
        // The shown event carries an empty network name for the house ad.
        assertEquals(listOf("shown "), shows.expect("shown ") { manager.showInterstitial(activity, shows) })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Headline", dialog.findViewById<TextView>(R.id.casAdTitle)!!.text.toString())
        assertEquals(listOf("clicked"), shows.expect("clicked") { dialog.findViewById<TextView>(R.id.casAdOpen)!!.performClick() })
        assertEquals("https://example.org", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals(listOf("complete", "closed"), shows.expect("closed") { dialog.dismiss() })
    }
}

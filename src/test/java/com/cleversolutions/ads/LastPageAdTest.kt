package com.cleversolutions.ads

import android.app.Activity
import android.widget.TextView
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.android.R
import com.cleversolutions.lastpagead.LastPageView
import org.junit.Assert.assertEquals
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
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bannerSize, "banner").build()
        val recorder = Recorder()
        val view = CASBannerView(activity, attrs)
        recorder.expect("banner loaded") {
            view.manager = manager
            view.loadCallback = recorder
            activity.setContentView(view)
        }
        val page = view.getChildAt(0) as LastPageView
        assertEquals("Headline", page.findViewById<TextView>(R.id.casAdTitle)!!.text.toString())
        assertEquals(AdSize2.Banner, view.size)
    }
}

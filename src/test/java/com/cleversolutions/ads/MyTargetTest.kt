/*
 * Checks that a manager whose only network is myTarget, with numeric slot ids, loads and shows
 * both fullscreen ads and both banner sizes. It also checks that the consent set in
 * AndroidAds.settings turns up in myTarget's privacy state. The consent is set before the manager
 * starts, and the privacy state is read only after ads have loaded through myTarget.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.android.AndroidAds
import com.my.target.ads.MyTargetView
import com.my.target.common.MyTargetPrivacy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyTargetTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        // The user's GDPR consent reaches myTarget's GDPR setting; no CCPA status is set.
        AndroidAds.settings.userConsent = 1
        // The slot ids are JSON numbers, not strings as other networks' ids are.
        val manager = startNetwork(activity, "myTarget", """{"inter_SlotID":10138,"reward_SlotID":45101,"banner_SlotID":7250,"banner_MrecID":64525}""")
        assertFullscreenAdsShown(activity, manager, "myTarget")
        // A userConsent of 1 must come out as true, while the CCPA value is left at null.
        assertEquals(true to null, MyTargetPrivacy.currentPrivacy().let { it.userConsent to it.ccpaUserConsent })
        assertBannerAdShown(activity, manager, "myTarget")
        val mrec = assertBannerAdShown(activity, manager, "myTarget", AdSize.MediumRectangle) as MyTargetView
        // assertSame requires the view to hold myTarget's own 300x250 constant, not merely an
        // equal size.
        assertSame(MyTargetView.AdSize.ADSIZE_300x250, mrec.adSize)
    }
}

package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import com.cleversolutions.ads.AdManager
import com.cleversolutions.internal.BannerViewImpl

/**
 * The banner view an app puts on screen, in code or from a layout with the bannerSize attribute.
 */
class CASBannerView : BannerViewImpl {
    /**
     * The manager may be null.
     */
    constructor(context: Context, manager: AdManager?) : super(context, manager)

    /**
     * The layout constructor takes no manager; defStyleAttr defaults to 0 for Java callers too.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
}

/*
 * Shows a fallback ad panel built from LastPageAdContent and opens its destination URL when
 * tapped. show() picks one of two layouts by the agent's ad size, attaches this view as click
 * listener, and reveals each text or image view only when its content field is non-empty. Clicks
 * are reported to the agent before an ACTION_VIEW intent is launched.
 */
package com.cleversolutions.lastpagead

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.squareup.picasso.Picasso

class LastPageView(context: Context?, val agent: BannerMediationAgent, var content: LastPageAdContent) : RelativeLayout(context),
    View.OnClickListener {
    override fun onClick(view: View?) {
        // An empty URL logs an error and returns before the agent is notified of a click.
        if (content.destinationURL.isEmpty()) {
            agent.logError("Click ad URL is empty")
            return
        }
        try {
            agent.notifyAdClicked()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(content.destinationURL))
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent, null)
        } catch (ex: Throwable) {
            Log.e("CAS", "Catch Open url:" + ex.javaClass.name, ex)
        }
    }

    fun show() {
        // Once children exist, repeated calls return without inflating again.
        if (childCount > 0) return
        var resId = R.layout.view_last_page
        if (agent.adSize == AdSize.MEDIUM_RECTANGLE) {
            resId = R.layout.mrec_last_page
        }
        val view = inflate(context, resId, this)
        // In the MREC layout only the casAdOpen view opens the URL; other sizes make the whole
        // panel clickable.
        if (resId == R.layout.mrec_last_page) {
            view.findViewById<TextView>(R.id.casAdOpen)?.setOnClickListener(this)
        } else {
            setOnClickListener(this)
        }
        // Empty fields leave their views at the layout's own visibility.
        if (content.headline.isNotEmpty()) {
            view.findViewById<TextView>(R.id.casAdTitle)?.apply {
                visibility = View.VISIBLE
                text = content.headline
            }
        }
        if (content.adText.isNotEmpty()) {
            view.findViewById<TextView>(R.id.casAdDescription)?.apply {
                visibility = View.VISIBLE
                text = content.adText
            }
        }
        if (content.imageURL.isNotEmpty()) {
            view.findViewById<ImageView>(R.id.casAdPromo)?.apply {
                visibility = View.VISIBLE
                Picasso.get().load(content.imageURL)
                    .placeholder(R.drawable.panel_bg)
                    .into(this)
            }
        }
        if (content.iconURL.isNotEmpty()) {
            view.findViewById<ImageView>(R.id.casAdIcon)?.apply {
                visibility = View.VISIBLE
                Picasso.get().load(content.iconURL)
                    .transform(IconTransformation())
                    .into(this)
            }
        }
    }
}

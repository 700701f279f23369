/*
 * Shows the main screen's icon ad once it finishes loading, for when it was not ready at the time
 * the main activity asked for it. It reveals the icon container, positions it under the header
 * after layout, then places the ad view inside.
 */
package com.bramerel.app.main

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bramerel.app.R
import framework.ads.mediation.core.listener.AdListener
import framework.ads.mediation.core.manager.AdManager
import framework.ads.mediation.core.manager.MediationConfig
import module.photo.core.AppConfig

class AdIconCallback(private val adManager: AdManager,
                     private val activity: MainActivity): AdListener() {

    override fun onAdLoaded(config: MediationConfig, ad: Any?) {
        // The listener hears every ad load, so other keys are ignored.
        if ("view_ad_icon_main" == config.getAdKey()) {
            val iconAdContainer = activity.findViewById<LinearLayout>(R.id.llIconAdContainer)
            iconAdContainer.visibility = View.VISIBLE
            iconAdContainer.post { activity.adjustIconAdPosition(0) }
            adManager.showAdView("view_ad_icon_main", activity.findViewById<FrameLayout>(R.id.flAdContainer),
                AppConfig.adSize())
        }
    }
}

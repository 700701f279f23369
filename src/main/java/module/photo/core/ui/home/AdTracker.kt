/*
 * Debug-logs the home screen's ad steps with their scene name. logLoad also reports whether the
 * manager has the main icon ad ready.
 */
package module.photo.core.ui.home

import android.util.Log
import framework.ads.mediation.core.manager.AdManager

/** Logs the home screen's ad steps (no analytics server). */
object AdTracker {
    private const val TAG = "AdTracker"

    fun logStart(am: AdManager, scene: String) {
        Log.d(TAG, "start $scene")
    }

    fun logShow(am: AdManager, scene: String) {
        Log.d(TAG, "show $scene")
    }

    fun logLoad(am: AdManager, scene: String) {
        Log.d(TAG, "load $scene, icon ad ready: ${am.isAdReady("view_ad_icon_main")}")
    }
}

/*
 * Debug-log helpers for home screen events, each putting a fixed event name before the action. For
 * example, trackArcMenu("edit") logs arc_menu: edit.
 */
package module.photo.core.stat

import android.util.Log

/** Home screen events; there is no analytics server, each event goes to the log. */
object EventTracker {
    private const val TAG = "EventTracker"

    fun trackArcMenu(action: String) {
        Log.d(TAG, "arc_menu: $action")
    }

    fun trackSettingClick() {
        Log.d(TAG, "setting_click")
    }

    fun trackBackPress(action: String) {
        Log.d(TAG, "back_press: $action")
    }
}

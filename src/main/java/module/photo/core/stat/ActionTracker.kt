/*
 * Logs each action string at debug level under its own tag.
 */
package module.photo.core.stat

import android.util.Log

/** Writes the action to the log (no analytics server). */
object ActionTracker {
    fun log(action: String) {
        Log.d("ActionTracker", action)
    }
}

/*
 * Logs each event string at debug level under its own tag.
 */
package module.photo.core.stat

import android.util.Log

/** Writes the event to the log (no analytics server). */
object StatTracker {
    fun log(event: String) {
        Log.d("StatTracker", event)
    }
}

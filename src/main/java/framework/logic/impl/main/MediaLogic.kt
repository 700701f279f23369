/*
 * Tracks the app's live activities so they can all be finished. install registers a callback
 * object that adds each activity when it is created and removes it when it is destroyed. The list
 * holds weak references and is guarded by the companion's lock. exitApp clears the home-page flag
 * and finishes every tracked activity not already finishing, either at once or after a delay.
 */
package framework.logic.impl.main

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/** App-wide state of the home page, and leaving the app (finishing every open page). */
class MediaLogic {
    private var mainPageVisible = false

    fun setMainPageVisible(visible: Boolean) {
        mainPageVisible = visible
    }

    /** Finishes every open activity of the app after [delayMs] (at once when 0 or less). */
    fun exitApp(delayMs: Long) {
        mainPageVisible = false
        if (delayMs <= 0) {
            finishAll()
        } else {
            // Only the delayed path is posted, and it runs on the main thread whichever thread
            // called exitApp.
            Handler(Looper.getMainLooper()).postDelayed({ finishAll() }, delayMs)
        }
    }

    private fun finishAll() {
        for (activity in openActivities()) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    companion object {
        private var application: WeakReference<Application>? = null
        private val activities = ArrayList<WeakReference<Activity>>()

        /**
         * Starts tracking the open activities of [app]; later calls for the same app do nothing.
         * Called from Application.onCreate, before any page is created.
         */
        @JvmStatic
        @Synchronized
        fun install(app: Application) {
            // The identity check stops the same application registering the callbacks twice, which
            // would add every activity twice.
            if (application?.get() === app) {
                return
            }
            application = WeakReference(app)
            // A different application restarts the list from empty.
            activities.clear()
            app.registerActivityLifecycleCallbacks(Tracker)
        }

        @Synchronized
        private fun openActivities(): List<Activity> {
            // Entries whose activity was collected are dropped first. The returned list is a fresh
            // copy, so removals during finishAll do not disturb its loop.
            activities.removeAll { it.get() == null }
            return activities.mapNotNull { it.get() }
        }

        @Synchronized
        private fun add(activity: Activity) {
            activities.add(WeakReference(activity))
        }

        @Synchronized
        private fun remove(activity: Activity) {
            // Removal also prunes collected entries and every duplicate of the activity.
            activities.removeAll { it.get() == null || it.get() === activity }
        }
    }

    private object Tracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = add(activity)
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) = remove(activity)
    }
}

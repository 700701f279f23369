// Stand-in for the ad mediation SDK (framework.ads.mediation.core): no network, no real ads.
// Nothing is ever ready on its own: preloadAd only logs the request. An ad becomes ready only
// when loadAd(key) is called (a test's own call), which tells the listeners onAdLoaded; closeAd(key)
// tells them onAdClosed.
package framework.ads.mediation.core.manager

import android.app.Activity
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import framework.ads.mediation.core.listener.AdListener

class AdManager private constructor() {

    private val readyKeys = LinkedHashSet<String>()
    private val listeners = ArrayList<AdListener>()

    /** Asks for an ad; the stand-in has no network, so this only logs the request. */
    fun preloadAd(key: String) {
        Log.d(TAG, "preloadAd $key")
    }

    fun isAdReady(key: String): Boolean = readyKeys.contains(key)

    /** Shows a ready page ad over [activity]; false (nothing shown) when none is ready. */
    fun showAd(activity: Activity, key: String, scene: String): Boolean {
        if (!readyKeys.remove(key)) {
            Log.d(TAG, "showAd $key ($scene): not ready")
            return false
        }
        Log.d(TAG, "showAd $key ($scene) over ${activity.javaClass.simpleName}")
        return true
    }

    /** Puts a ready view ad of [size] dp into [container] (a labelled placeholder box). */
    fun showAdView(key: String, container: ViewGroup, size: Int) {
        if (!readyKeys.contains(key)) {
            Log.d(TAG, "showAdView $key: not ready")
            return
        }
        val px = (size * container.resources.displayMetrics.density).toInt()
        val view = TextView(container.context)
        view.text = "AD"
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(Color.parseColor("#FF9800"))
        view.tag = key
        container.removeAllViews()
        container.addView(view, FrameLayout.LayoutParams(px, px))
    }

    fun logScene(key: String, scene: String) {
        Log.d(TAG, "scene $key: $scene")
    }

    fun addListener(listener: AdListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: AdListener) {
        listeners.remove(listener)
    }

    /** Adds [listener] until [owner] is destroyed. */
    fun addLifecycleListener(listener: AdListener, owner: LifecycleOwner) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        addListener(listener)
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeListener(listener)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }

    /** Test entry point: the ad of [key] has loaded; it is ready and the listeners hear onAdLoaded. */
    fun loadAd(key: String) {
        readyKeys.add(key)
        val config = MediationConfig(key)
        for (listener in ArrayList(listeners)) {
            listener.onAdLoaded(config, null)
        }
    }

    /** Test entry point: the ad of [key] was closed; the listeners hear onAdClosed. */
    fun closeAd(key: String) {
        val config = MediationConfig(key)
        for (listener in ArrayList(listeners)) {
            listener.onAdClosed(config, null)
        }
    }

    /** Forgets every ad and listener (tests share this singleton within one JVM). */
    fun reset() {
        readyKeys.clear()
        listeners.clear()
    }

    companion object {
        private const val TAG = "AdManager"
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}

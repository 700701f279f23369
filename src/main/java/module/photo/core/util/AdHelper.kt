/*
 * Shortcuts to the shared AdManager. onLoaded runs its block at once, synchronously, with that
 * manager.
 */
package module.photo.core.util

import framework.ads.mediation.core.manager.AdManager

object AdHelper {
    fun manager(): AdManager = AdManager.getInstance()

    /** Runs [block] with the ad manager (the stand-in SDK is loaded from the start). */
    fun onLoaded(block: (AdManager) -> Unit) {
        block(manager())
    }
}

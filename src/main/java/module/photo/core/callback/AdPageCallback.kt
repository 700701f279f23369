/*
 * Implemented by pages that preload an exit ad and load their own main ads.
 */
package module.photo.core.callback

/** A page with ads; BaseActivity calls loadMainAds once the page's layout is set. */
interface AdPageCallback {
    fun preloadExitAd()

    fun loadMainAds()
}

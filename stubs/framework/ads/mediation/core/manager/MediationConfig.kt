// Stand-in for the ad mediation SDK (framework.ads.mediation.core): no network, no real ads.
package framework.ads.mediation.core.manager

/** The configuration of one ad placement, named by its key (e.g. "view_ad_icon_main"). */
class MediationConfig(private val adKey: String) {
    fun getAdKey(): String = adKey

    override fun toString(): String = "MediationConfig($adKey)"
}

// Stand-in for the ad mediation SDK (framework.ads.mediation.core): no network, no real ads.
package framework.ads.mediation.core.listener

import framework.ads.mediation.core.manager.MediationConfig

/** Hears the ad events of every ad key; override only the events you need. */
abstract class AdListener {
    open fun onAdLoaded(config: MediationConfig, ad: Any?) {}

    open fun onAdClosed(config: MediationConfig, ad: Any?) {}
}

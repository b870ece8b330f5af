/*
 * A fixed set of preference toggles, each paired with the string held in apiName.
 */
package me.solnero.mobile

enum class PreferenceKey(val apiName: String) {
    AUTO_NEXT("autoNext"),
    AUTO_PLAY("autoPlay"),
    AUTO_SKIP("autoSkip"),
    SHOW_COMMENTS("showComments"),
    PUBLIC_ACTIVITY("publicActivity"),
    DISABLE_ADS("disableAds"),
}

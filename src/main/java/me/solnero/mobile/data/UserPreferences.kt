/*
 * Holds six on/off settings, and each defaults to true except disableAds, which defaults to false.
 */
package me.solnero.mobile.data

data class UserPreferences(
    val autoNext: Boolean = true,
    val autoPlay: Boolean = true,
    val autoSkip: Boolean = true,
    val showComments: Boolean = true,
    val publicActivity: Boolean = true,
    val disableAds: Boolean = false
)

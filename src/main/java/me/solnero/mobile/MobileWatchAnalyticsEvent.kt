/*
 * Names an analytics event, with the previous source for source-change events.
 */
package me.solnero.mobile

internal data class MobileWatchAnalyticsEvent(
    val name: String,
    val fromSource: String = "",
)

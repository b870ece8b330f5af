/*
 * Pairs a key and current route with routes already tried, empty by default.
 */
package me.solnero.mobile.data

data class RouteAttempt(
    val key: String,
    val route: PlaybackRoute,
    val tried: List<PlaybackRoute> = emptyList(),
)

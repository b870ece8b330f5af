/*
 * Holds the inputs for picking a playback route: country code, remembered route and direct-probe
 * results keyed by URL host. afterRoutePlayed persists the played route, then returns an updated
 * context.
 */
package me.solnero.mobile.data

data class PlaybackRouteContext(
  val countryCode: String?,
  val remembered: PlaybackRoute?,
  val directProbes: Map<String, Boolean> = emptyMap(),
) {
  fun hasProbed(probeUrl: String?): Boolean {
    val host = urlHost(probeUrl)
    // A URL with an empty host counts as already probed.
    return host.isEmpty() || host in directProbes
  }

  fun directReachable(probeUrl: String?): Boolean? = directProbes[urlHost(probeUrl)]

  fun routeOrder(hasRelay: Boolean, probeUrl: String? = null): List<PlaybackRoute> =
    playbackRouteOrder(countryCode, remembered, hasRelay, directReachable(probeUrl))

  fun afterRoutePlayed(
    storage: PlaybackRouteStorage?,
    route: PlaybackRoute,
    order: List<PlaybackRoute>,
    nowMs: Long = System.currentTimeMillis(),
  ): PlaybackRouteContext {
    rememberPlaybackRoute(storage, countryCode, route, nowMs)
    // The context changes only when the played route was not already first in the order.
    return if (order.firstOrNull() == route) this else copy(remembered = route)
  }
}

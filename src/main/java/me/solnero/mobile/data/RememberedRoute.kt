/*
 * Holds a playback route, an optional viewer country and a millisecond timestamp, and turns them
 * into one pipe-separated string and back.
 */
package me.solnero.mobile.data

internal data class RememberedRoute(
    val route: PlaybackRoute,
    val country: String?,
    val atMs: Long,
) {
    fun encode(): String = "${route.wireValue}|${country.orEmpty()}|$atMs"

    companion object {
        fun decode(raw: String?): RememberedRoute? {
            // A null input, or any field count other than three, yields null.
            val parts = raw?.split('|')?.takeIf { it.size == 3 } ?: return null
            val route = PlaybackRoute.fromWire(parts[0]) ?: return null
            // An empty country field means no country; an unrecognised one rejects the entry.
            val country = if (parts[1].isEmpty()) null else normalizeViewerCountry(parts[1]) ?: return null
            // A timestamp that doesn't parse as a number rejects the whole entry.
            return RememberedRoute(route, country, parts[2].toLongOrNull() ?: return null)
        }
    }
}

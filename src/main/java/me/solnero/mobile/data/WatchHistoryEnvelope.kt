/*
 * Wraps WatchHistoryData as nullable and null by default, so callers must check before reading
 * items.
 */
package me.solnero.mobile.data

data class WatchHistoryEnvelope(
    val data: WatchHistoryData? = null
)

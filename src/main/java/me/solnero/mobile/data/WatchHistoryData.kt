/*
 * Holds watch history items in a non-null list that is empty by default.
 */
package me.solnero.mobile.data

data class WatchHistoryData(
    val items: List<WatchHistoryServerItem> = emptyList()
)

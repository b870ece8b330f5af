/*
 * No-argument action that passes the captured history item's slug to onOpenMovie each time it
 * runs.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.WatchHistoryItem

internal class OpenContinueWatchingItem(
    private val onOpenMovie: (String) -> Unit,
    private val item: WatchHistoryItem
) : () -> Unit {
    override fun invoke() {
        onOpenMovie(item.slug)
    }
}

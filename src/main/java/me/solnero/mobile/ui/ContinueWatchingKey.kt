/*
 * Keys a history item by its slug with a continue- prefix.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.WatchHistoryItem

internal object ContinueWatchingKey : (WatchHistoryItem) -> Any {
    override fun invoke(item: WatchHistoryItem): Any = "continue-${item.slug}"
}

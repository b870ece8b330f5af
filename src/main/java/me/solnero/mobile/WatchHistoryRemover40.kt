/*
 * Turns WatchHistoryRepository.remove into a callback taking a WatchHistoryItem, passing each item
 * straight through.
 */
package me.solnero.mobile

import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.WatchHistoryRepository

private class WatchHistoryRemover40(private val repository: WatchHistoryRepository) : (WatchHistoryItem) -> Unit {
    override fun invoke(item: WatchHistoryItem) = repository.remove(item)
}

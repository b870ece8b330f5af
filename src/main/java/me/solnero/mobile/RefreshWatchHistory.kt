/*
 * Refreshes watch history only when the current screen is "home" or "history"; any other screen
 * skips it.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.WatchHistoryRepository

internal fun refreshWatchHistory(repository: WatchHistoryRepository, currentScreen: MutableState<String>) {
    val screen = currentScreen.value
    if (screen == "home" || screen == "history") repository.refresh()
}

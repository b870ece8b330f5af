/*
 * Refreshes watch history every 30 seconds, but only if an owner and a non-blank token exist on
 * entry.
 */
package me.solnero.mobile

import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import me.solnero.mobile.data.WatchHistoryRepository

internal suspend fun periodicHistoryRefresh(
    historyOwnerId: String?,
    repository: WatchHistoryRepository,
    authState: State<AuthUiState>
) {
    // This check runs once, so losing the token later does not stop the loop; only cancellation
    // does.
    if (historyOwnerId == null || authState.value.accessToken.isNullOrBlank()) return
    while (true) {
        delay(30_000)
        repository.refresh()
    }
}

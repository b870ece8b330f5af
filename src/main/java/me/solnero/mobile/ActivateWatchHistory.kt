/*
 * Activates the watch history repository for an owner, passing the access token read at the moment
 * of the call.
 */
package me.solnero.mobile

import androidx.compose.runtime.State
import me.solnero.mobile.data.WatchHistoryRepository

internal fun activateWatchHistory(repository: WatchHistoryRepository, historyOwnerId: String?, authState: State<AuthUiState>) {
    repository.activate(historyOwnerId, authState.value.accessToken)
}

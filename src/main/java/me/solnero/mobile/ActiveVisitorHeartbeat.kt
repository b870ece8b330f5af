/*
 * Sends a heartbeat with the current user id, token and screen, then waits a fixed interval,
 * repeating until the calling coroutine is cancelled.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import me.solnero.mobile.data.ACTIVE_VISITOR_HEARTBEAT_INTERVAL_MS
import me.solnero.mobile.data.ActiveVisitorTracker

internal suspend fun activeVisitorHeartbeat(
    tracker: ActiveVisitorTracker,
    authState: State<AuthUiState>,
    currentScreen: MutableState<String>
) {
    while (true) {
        // The state values are read again on each pass, so a sign-in or a screen change reaches
        // the next heartbeat.
        tracker.heartbeat(authState.value.user?.id, authState.value.accessToken, currentScreen.value)
        delay(ACTIVE_VISITOR_HEARTBEAT_INTERVAL_MS)
    }
}

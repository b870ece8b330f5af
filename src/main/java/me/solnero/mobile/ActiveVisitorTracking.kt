/*
 * Runs the heartbeat loop only while the lifecycle owner is at least STARTED.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import me.solnero.mobile.data.ActiveVisitorTracker

internal suspend fun activeVisitorTracking(lifecycleOwner: LifecycleOwner, tracker: ActiveVisitorTracker, authState: State<AuthUiState>, currentScreen: MutableState<String>) {
    // repeatOnLifecycle cancels the endless loop when the owner drops below STARTED, restarts it
    // on return, and suspends until the lifecycle is destroyed.
    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        activeVisitorHeartbeat(tracker, authState, currentScreen)
    }
}

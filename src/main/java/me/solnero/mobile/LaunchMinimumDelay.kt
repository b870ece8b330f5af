/*
 * Requests launch exit once home data has finished loading, but not before the loader has been on
 * screen for the minimum delay counted from launchStartedAt.
 */
package me.solnero.mobile

import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

suspend fun launchMinimumDelay(
    launchStartedAt: Long,
    state: State<HomeUiState>,
    launchLoaderVisible: MutableState<Boolean>,
    launchExitRequested: MutableState<Boolean>,
) {
    // Runs its check once per call and does nothing while loading is still in progress, when the
    // loader is already hidden, or when exit has already been requested.
    if (!state.value.loading && launchLoaderVisible.value && !launchExitRequested.value) {
        // For example, if 400 ms have passed, only the rest of the minimum is awaited. Once the
        // minimum has passed, coerceAtLeast gives zero and exit follows at once.
        val elapsed = SystemClock.elapsedRealtime() - launchStartedAt
        // Keep the launch loader on screen for at least 1200 ms in total.
        delay((HomeLaunchLoaderDelayMs - elapsed).coerceAtLeast(0L))
        launchExitRequested.value = true
    }
}

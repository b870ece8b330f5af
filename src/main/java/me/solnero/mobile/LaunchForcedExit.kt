/*
 * Suspends for the fallback timeout and then requests launch exit whatever the loading state is.
 * Cancelling the coroutine during the wait skips the request.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun launchForcedExit(launchExitRequested: MutableState<Boolean>) {
    delay(LaunchLoaderFallbackTimeoutMs)
    launchExitRequested.value = true
}

/*
 * Unless the current screen is "watch", clears the fullscreen flag and calls the activity's
 * system-bar restore three times.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun restoreSystemBars(
    currentScreen: MutableState<String>,
    watchFullscreen: MutableState<Boolean>,
    activity: MainActivity,
) {
    if (currentScreen.value == "watch") return

    watchFullscreen.value = false
    repeat(3) {
        activity.restoreSolneRoSystemBars()
        // Waits 120 ms only between calls, so the three calls take two delays.
        if (it < 2) delay(120)
    }
}

/*
 * Copies each reported fullscreen change into the shared watch-fullscreen flag.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class WatchFullscreenChange(
    private val watchFullscreen: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(fullscreen: Boolean) {
        watchFullscreen.value = fullscreen
    }
}

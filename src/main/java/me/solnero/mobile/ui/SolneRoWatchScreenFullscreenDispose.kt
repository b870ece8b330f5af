/*
 * On dispose, passes false to the current fullscreen callback, so leaving always reports that
 * fullscreen is off.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class SolneRoWatchScreenFullscreenDispose(
    private val currentOnFullscreenChange: State<(Boolean) -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        currentOnFullscreenChange.value.invoke(false)
    }
}

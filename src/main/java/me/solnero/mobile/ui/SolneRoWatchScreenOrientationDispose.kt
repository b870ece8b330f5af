/*
 * On dispose, sets the activity's requested orientation back to the saved value, then calls
 * restoreSolneRoSystemBars on the same activity.
 */
package me.solnero.mobile.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import me.solnero.mobile.restoreSolneRoSystemBars

class SolneRoWatchScreenOrientationDispose(
    private val activity: Activity,
    private val previousOrientation: Int
) : DisposableEffectResult {
    override fun dispose() {
        activity.requestedOrientation = previousOrientation
        activity.restoreSolneRoSystemBars()
    }
}

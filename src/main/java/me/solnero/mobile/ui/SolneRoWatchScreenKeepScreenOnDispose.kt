/*
 * Clears the given window flag on dispose only if it was not already set beforehand, and skips a
 * null activity.
 */
package me.solnero.mobile.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class SolneRoWatchScreenKeepScreenOnDispose(
    private val keepScreenOnWasSet: Boolean,
    private val activity: Activity?,
    private val keepScreenOnFlag: Int
) : DisposableEffectResult {
    override fun dispose() {
        if (!keepScreenOnWasSet) {
            activity?.window?.clearFlags(keepScreenOnFlag)
        }
    }
}

/*
 * When the effect is disposed, restores the window brightness saved earlier. Nothing happens when
 * either the activity or the saved brightness is null.
 */
package me.solnero.mobile.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class SolneRoWatchScreenBrightnessDispose(
    private val activity: Activity?,
    private val initialScreenBrightness: Float?
) : DisposableEffectResult {
    override fun dispose() {
        val restoredActivity = activity
        val restoredBrightness = initialScreenBrightness
        if (restoredActivity != null && restoredBrightness != null) {
            // Assigning the attributes back to the window is what makes it apply the changed
            // brightness.
            restoredActivity.window.attributes = restoredActivity.window.attributes.also {
                it.screenBrightness = restoredBrightness
            }
        }
    }
}

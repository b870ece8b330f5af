/*
 * A dispose result whose dispose call has no effect.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.DisposableEffectResult

class SolneRoWatchScreenNoopDispose : DisposableEffectResult {
    override fun dispose() = Unit
}

/*
 * Function object that writes each Boolean it is called with into the held auto-play state.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class AutoPlayChangeHandler(
    private val autoPlayState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        autoPlayState.value = value
    }
}

/*
 * Function object that writes each Boolean it is called with into the held auto-next state.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class AutoNextChangeHandler(
    private val autoNextState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        autoNextState.value = value
    }
}

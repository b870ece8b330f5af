/*
 * A no-argument callback that switches the shared screen state to "home".
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class GoHomeAction(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}

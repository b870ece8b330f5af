/*
 * Sets the shared current-screen value to "home" when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class OpenHome(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}

/*
 * Sets the shared current-screen value to "settings" when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class OpenSettings(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "settings"
    }
}

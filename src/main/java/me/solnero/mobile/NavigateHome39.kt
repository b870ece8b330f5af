/*
 * Switches the shared currentScreen Compose state to "home" on each call.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class NavigateHome39(private val currentScreen: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}

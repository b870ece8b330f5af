/*
 * Writes "home" into the shared currentScreen state each time it is invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class NavigateHome4(private val currentScreen: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}

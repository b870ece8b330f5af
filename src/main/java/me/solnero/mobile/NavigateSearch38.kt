/*
 * Switches the shared currentScreen Compose state to "search" on each call.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class NavigateSearch38(private val currentScreen: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "search"
    }
}

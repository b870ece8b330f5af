/*
 * Switches the shared currentScreen Compose state to "detail" on each call.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class NavigateDetail52(private val currentScreen: MutableState<String>) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "detail"
    }
}

/*
 * Sets the shared current-screen value to "search" when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class OpenSearch(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "search"
    }
}

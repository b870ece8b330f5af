/*
 * Sets the shared current-screen value to "downloads" when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class OpenDownloads(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "downloads"
    }
}

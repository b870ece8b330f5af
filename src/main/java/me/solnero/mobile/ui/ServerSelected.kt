/*
 * Callback that stores the chosen server index into the shared activeServer state.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class ServerSelected(private val activeServer: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(server: Int) {
        activeServer.value = server
    }
}

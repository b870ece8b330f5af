/*
 * Raises the loginOpen flag; it is only ever set true here.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class OpenLogin47(private val loginOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        loginOpen.value = true
    }
}

/*
 * Sets the shared loginOpen flag to true; repeat calls change nothing.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class OpenLogin44(private val loginOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        loginOpen.value = true
    }
}

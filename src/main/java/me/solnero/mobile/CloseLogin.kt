/*
 * Closes the login view by clearing its shared open flag when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class CloseLogin(
    private val loginOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        loginOpen.value = false
    }
}

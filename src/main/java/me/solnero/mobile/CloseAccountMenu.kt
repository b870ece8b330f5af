/*
 * Closes the account menu by setting its shared open flag to false when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class CloseAccountMenu(
    private val accountMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        accountMenuOpen.value = false
    }
}

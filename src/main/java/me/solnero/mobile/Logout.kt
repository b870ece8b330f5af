/*
 * Logs out through the auth view model with the activity, then closes the account menu.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

class Logout(
    private val authViewModel: AuthViewModel,
    private val activity: MainActivity,
    private val accountMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        authViewModel.logout(activity)
        accountMenuOpen.value = false
    }
}

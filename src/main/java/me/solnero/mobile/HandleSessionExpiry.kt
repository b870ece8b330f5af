/*
 * Opens login only when the current auth state reports an expired session, and otherwise leaves
 * the login flag as it is.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun handleSessionExpiry(authState: State<AuthUiState>, loginOpen: MutableState<Boolean>) {
    val state = authState.value
    if (state.sessionExpired) {
        loginOpen.value = true
    }
}

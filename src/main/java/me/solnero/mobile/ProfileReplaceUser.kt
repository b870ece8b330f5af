/*
 * Passes the loaded profile to the auth view model only when a profile exists and its id equals
 * the signed-in user's id.
 */
package me.solnero.mobile

import androidx.compose.runtime.State

fun profileReplaceUser(
    accountPagesState: State<AccountPagesUiState>,
    authViewModel: AuthViewModel,
    activity: MainActivity,
    authState: State<AuthUiState>,
) {
    val profile = accountPagesState.value.profile
    if (profile != null && profile.id == authState.value.user?.id) {
        authViewModel.replaceUser(activity, profile)
    }
}

/*
 * Copies the current user's id, signed-in status and role into Crashlytics custom keys, then
 * resets the account pages view model.
 */
package me.solnero.mobile

import androidx.compose.runtime.State
import com.google.firebase.crashlytics.FirebaseCrashlytics

fun authCrashlyticsSync(
    accountPagesViewModel: AccountPagesViewModel,
    authState: State<AuthUiState>,
) {
    FirebaseCrashlytics.getInstance().apply {
        setUserId(authState.value.user?.id.orEmpty())
        setCustomKey("auth_state", if (authState.value.user == null) "anonymous" else "authenticated")
        // With no user, the role falls back to the same "anonymous" label used for auth_state.
        setCustomKey("user_role", authState.value.user?.role ?: "anonymous")
    }
    accountPagesViewModel.reset()
}

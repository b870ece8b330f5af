/*
 * Restores the auth session with the activity, then checks for an app update.
 */
package me.solnero.mobile

suspend fun restoreSessionAndCheckUpdate(
    authViewModel: AuthViewModel,
    activity: MainActivity,
    appUpdateViewModel: AppUpdateViewModel,
) {
    authViewModel.restoreSession(activity)
    appUpdateViewModel.checkForUpdate()
}

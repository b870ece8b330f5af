/*
 * Reloads the profile and then the preferences, both with the token given at construction.
 */
package me.solnero.mobile

class ReloadProfile(
    private val accountPagesViewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        accountPagesViewModel.loadProfile(token)
        accountPagesViewModel.loadPreferences(token)
    }
}

package me.solnero.mobile

/**
 * Loads the profile and then the preferences, passing the captured token and true to each call.
 */
internal class LoadProfileAndPreferencesAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadProfile(token, true)
        viewModel.loadPreferences(token, true)
    }
}

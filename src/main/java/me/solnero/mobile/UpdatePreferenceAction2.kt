/*
 * Passes a preference key and its enabled flag, along with the captured token, to the view model's
 * updatePreference.
 */
package me.solnero.mobile

private class UpdatePreferenceAction2(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (PreferenceKey, Boolean) -> Unit {
    override fun invoke(key: PreferenceKey, enabled: Boolean) = viewModel.updatePreference(token, key, enabled)
}

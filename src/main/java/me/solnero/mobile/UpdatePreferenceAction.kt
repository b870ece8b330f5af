/*
 * Forwards a preference key and its new enabled flag, together with the captured token, to the
 * view model.
 */
package me.solnero.mobile

private class UpdatePreferenceAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (PreferenceKey, Boolean) -> Unit {
    override fun invoke(key: PreferenceKey, enabled: Boolean) = viewModel.updatePreference(token, key, enabled)
}

/*
 * A callback that asks the view model to load notifications using the captured token.
 */
package me.solnero.mobile

private class LoadNotificationsAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadNotifications(token)
    }
}

/*
 * A callback that tells the view model to mark every notification read for the captured token.
 */
package me.solnero.mobile

private class MarkAllNotificationsReadAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.markAllNotificationsRead(token)
    }
}

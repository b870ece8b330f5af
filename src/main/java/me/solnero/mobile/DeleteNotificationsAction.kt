/*
 * Forwards a list of notification ids with the captured token to the view model for deletion.
 */
package me.solnero.mobile

private class DeleteNotificationsAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (List<String>) -> Unit {
    override fun invoke(ids: List<String>) = viewModel.deleteNotifications(token, ids)
}

/*
 * Forwards a single notification id with the captured token so that it is marked read.
 */
package me.solnero.mobile

private class MarkNotificationReadAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (String) -> Unit {
    override fun invoke(id: String) = viewModel.markNotificationRead(token, id)
}

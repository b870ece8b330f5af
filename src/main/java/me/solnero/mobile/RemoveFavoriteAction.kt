/*
 * Removes a favorite by its slug through the view model, using the captured token.
 */
package me.solnero.mobile

private class RemoveFavoriteAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (String) -> Unit {
    override fun invoke(slug: String) = viewModel.removeFavorite(token, slug)
}

/*
 * A callback that asks the view model to load favorites using the captured token.
 */
package me.solnero.mobile

private class LoadFavoritesAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadFavorites(token)
    }
}

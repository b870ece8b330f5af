/*
 * A callback that asks the view model to load movie requests using the captured token.
 */
package me.solnero.mobile

private class LoadMovieRequestsAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMovieRequests(token)
    }
}

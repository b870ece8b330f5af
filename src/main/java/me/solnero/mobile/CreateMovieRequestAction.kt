/*
 * Adapts a three-string callback to the view model's movie-request creation, putting the captured
 * token first.
 */
package me.solnero.mobile

private class CreateMovieRequestAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (String, String, String) -> Unit {
    override fun invoke(name: String, url: String, description: String) =
        viewModel.createMovieRequest(token, name, url, description)
}

/*
 * Sends a reply body for a movie-request id to the view model, together with the captured token.
 */
package me.solnero.mobile

private class ReplyMovieRequestAction(
    private val viewModel: AccountPagesViewModel,
    private val token: String,
) : (String, String) -> Unit {
    override fun invoke(id: String, body: String) = viewModel.replyMovieRequest(token, id, body)
}

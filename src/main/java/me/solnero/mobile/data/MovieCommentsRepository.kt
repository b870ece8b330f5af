/*
 * Wraps the movie comment API calls: it prefixes the access token with Bearer, unwraps each
 * response's data, and throws where a needed field is absent.
 */
package me.solnero.mobile.data

class MovieCommentsRepository(
    private val api: SolneRoApi = SolneRoServices.api,
) {
    suspend fun getComments(movieSlug: String): List<MovieComment> {
        // A missing data or items gives an empty list, not an error.
        return api.getMovieComments(movieSlug).data?.items.orEmpty()
    }

    suspend fun createComment(
        movieSlug: String,
        accessToken: String,
        body: String,
        isSpoiler: Boolean,
        episodeName: String?,
        episodePath: String?,
        parentId: String?,
    ): MovieComment {
        // requireNotNull throws IllegalArgumentException when data or item is null, so the caller
        // gets either the created comment or an exception.
        return requireNotNull(
            api.createMovieComment(
                "Bearer $accessToken",
                movieSlug,
                CreateMovieCommentRequest(
                    body = body,
                    isSpoiler = isSpoiler,
                    episodeName = episodeName,
                    episodePath = episodePath,
                    parentId = parentId,
                ),
            ).data?.item
        ) { "API chưa trả về bình luận vừa gửi." }
    }

    suspend fun react(movieSlug: String, accessToken: String, commentId: String, reaction: String): CommentReactions {
        val data = requireNotNull(
            api.setMovieCommentReaction(
                "Bearer $accessToken",
                movieSlug,
                commentId,
                MovieCommentReactionRequest(reaction),
            ).data
        ) { "API chưa trả về tương tác bình luận." }
        val reactions = requireNotNull(data.reactions) { "API chưa trả về số lượt tương tác." }
        // The response carries myReaction beside the counts, so it is copied into the returned
        // reactions.
        return reactions.copy(myReaction = data.myReaction)
    }
}

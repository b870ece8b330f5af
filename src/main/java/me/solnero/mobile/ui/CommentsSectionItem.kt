/*
 * Wraps a movie's comment section as a lazy-list item. Invoking it renders MovieCommentsSection
 * with the movie's slug, the optional signed-in user and access token, and the login callback.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieDetail

internal data class CommentsSectionItem(
    private val movie: MovieDetail,
    private val authUser: AuthUser?,
    private val accessToken: String?,
    private val onLoginRequired: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MovieCommentsSection(
            movieSlug = movie.slug,
            authUser = authUser,
            accessToken = accessToken,
            onLogin = onLoginRequired,
        )
    }
}

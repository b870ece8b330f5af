/*
 * Renders the movie comments section as a lazy list item, passing through the movie slug,
 * signed-in user, access token and login callback, and fading the section with the given alpha.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode

@Composable
internal fun LazyItemScope.MovieCommentsItem(
    movie: MovieDetail,
    authUser: AuthUser?,
    accessToken: String,
    activeEpisode: MovieEpisode?,
    onLoginRequired: () -> Unit,
    contentAlpha: Float,
) {
    // episodeName is null when no episode is active, and onLoginRequired is forwarded unchanged as
    // the section's login callback.
    MovieCommentsSection(
        movieSlug = movie.slug,
        authUser = authUser,
        accessToken = accessToken,
        episodeName = activeEpisode?.displayName,
        onLogin = onLoginRequired,
        modifier = Modifier.alpha(contentAlpha),
    )
}

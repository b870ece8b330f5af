/*
 * Shows the movie's info block as a lazy list item, forwarding the open-detail callback and
 * applying contentAlpha as an alpha modifier.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import me.solnero.mobile.data.MovieDetail

@Composable
internal fun LazyItemScope.WatchMovieInfoItem(
    movie: MovieDetail,
    onOpenDetail: () -> Unit,
    contentAlpha: Float,
) {
    WatchMovieInfo(movie, onOpenDetail, Modifier.alpha(contentAlpha))
}

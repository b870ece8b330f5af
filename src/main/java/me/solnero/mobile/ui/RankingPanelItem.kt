/*
 * Fills one lazy list item with the lively-movies ranking panel at the given width.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import me.solnero.mobile.data.HomeCommentRankings

@Composable
internal fun LazyItemScope.RankingPanelItem(
    rankings: HomeCommentRankings,
    panelWidth: Dp,
    onOpenMovie: (String) -> Unit,
) {
    // Only the livelyMovies list of rankings is passed on.
    CommentRankingPanel("SÔI NỔI NHẤT", rankings.livelyMovies, false, panelWidth, onOpenMovie)
}

/*
 * Lays out a horizontally scrolling row, 324 dp tall, that holds two comment-ranking panels. Each
 * panel is sized from the container's width and reports movie taps through onOpenMovie.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.data.HomeCommentRankings

@Composable
internal fun BoxWithConstraintsScope.LatestCommentsBoxContent(
    rankings: HomeCommentRankings,
    onOpenMovie: (String) -> Unit,
) {
    // Each panel takes most of the row so the next one peeks in from the edge.
    val panelWidth = maxWidth * 0.85f
    // With a 400 dp wide box, each panel is 340 dp wide, framed by 16 dp side padding and 12 dp
    // gaps.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .height(324.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Fixed string keys let the lazy row keep each panel's state tied to that panel rather
        // than to its position.
        item(key = "most-active") {
            RankingPanelItem(
                rankings = rankings,
                panelWidth = panelWidth,
                onOpenMovie = onOpenMovie,
            )
        }
        item(key = "most-liked") {
            // The arguments are positional, so they must stay in CommentRankingPanel's parameter
            // order.
            CommentRankingPanel(
                "YÊU THÍCH NHẤT",
                rankings.favoriteMovies,
                true,
                panelWidth,
                onOpenMovie,
            )
        }
    }
}

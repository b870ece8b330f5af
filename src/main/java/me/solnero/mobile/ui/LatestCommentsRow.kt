/*
 * Adds at most the first eight comments to a lazy list as TopCommentCard items.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import me.solnero.mobile.data.HomeComment

internal fun LazyListScope.LatestCommentsRow(
    comments: List<HomeComment>,
    onOpenMovie: (String) -> Unit,
) {
    // Each key joins the position and the id, so a repeated comment id still gives a unique key.
    itemsIndexed(
        items = comments.take(8),
        key = { index, comment -> "top-comment-$index-${comment.id}" },
    ) { _, comment ->
        TopCommentCard(comment, onOpenMovie)
    }
}

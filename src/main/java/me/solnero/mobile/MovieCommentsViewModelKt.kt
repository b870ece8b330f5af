@file:JvmName("MovieCommentsViewModelKt")

package me.solnero.mobile

import me.solnero.mobile.data.CommentReactions
import me.solnero.mobile.data.MovieComment

// Pinned comments first, then newest first.
internal fun List<MovieComment>.sortComments(): List<MovieComment> =
    sortedWith(compareByDescending<MovieComment> { it.isPinned }.thenByDescending { it.createdAt })

// Appends the reply to the matching comment at any depth of the reply tree.
internal fun List<MovieComment>.addReply(parentId: String, reply: MovieComment): List<MovieComment> =
    map { comment ->
        if (comment.id == parentId) {
            // A matched comment's own replies are not searched further.
            comment.copy(replies = comment.replies + reply)
        } else {
            // Every comment is copied, so the whole tree is rebuilt even when nothing matches.
            comment.copy(replies = comment.replies.addReply(parentId, reply))
        }
    }

/**
 * Replaces the reactions of each comment with this id at any depth, using the values the server
 * returned.
 */
internal fun List<MovieComment>.updateReaction(commentId: String, reactions: CommentReactions): List<MovieComment> =
    map { comment ->
        if (comment.id == commentId) {
            comment.copy(reactions = reactions)
        } else {
            comment.copy(replies = comment.replies.updateReaction(commentId, reactions))
        }
    }

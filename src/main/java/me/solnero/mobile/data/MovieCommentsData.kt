/*
 * All fields are nullable: the repository reads items, item, or reactions with myReaction,
 * depending on the call.
 */
package me.solnero.mobile.data

data class MovieCommentsData(
    val items: List<MovieComment>? = null,
    val item: MovieComment? = null,
    val commentId: String? = null,
    val reactions: CommentReactions? = null,
    val myReaction: String? = null,
)

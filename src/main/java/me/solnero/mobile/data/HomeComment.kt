/*
 * Describes a comment with its author, movie, reactions and reply count; every field has a
 * default, so HomeComment() gives blank strings, zero replies and no spoiler flag.
 */
package me.solnero.mobile.data

data class HomeComment(
    val id: String = "",
    val body: String = "",
    val isSpoiler: Boolean = false,
    val createdAt: String = "",
    val user: CommentUser = CommentUser(),
    val movie: CommentMovie = CommentMovie(),
    val reactions: CommentReactions = CommentReactions(),
    val replyCount: Int = 0,
)

/*
 * Like and dislike counts, defaulting to zero, plus optional myReaction.
 */
package me.solnero.mobile.data

data class CommentReactions(
    val like: Int = 0,
    val dislike: Int = 0,
    val myReaction: String? = null
)

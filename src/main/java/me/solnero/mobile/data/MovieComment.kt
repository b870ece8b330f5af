/*
 * Holds one movie comment with its author, reactions and nested replies; every field has a
 * default, so it can be built with no arguments.
 */
package me.solnero.mobile.data

data class MovieComment(
    val id: String = "",
    val body: String = "",
    val isSpoiler: Boolean = false,
    val isPinned: Boolean = false,
    val pinnedAt: String? = null,
    val episodeName: String? = null,
    val episodePath: String? = null,
    val reactions: CommentReactions = CommentReactions(),
    val gifUrl: String? = null,
    val gifAlt: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val user: CommentUser = CommentUser(),
    val replies: List<MovieComment> = emptyList(),
)

/*
 * Comments payload with an optional comment list and optional rankings.
 */
package me.solnero.mobile.data

data class CommentsData(
    val items: List<HomeComment>? = null,
    val rankings: HomeCommentRankings? = null
)

/*
 * Top-level comments response with a nullable status and CommentsData body.
 */
package me.solnero.mobile.data

data class CommentsResponse(
    val status: String? = null,
    val data: CommentsData? = null
)

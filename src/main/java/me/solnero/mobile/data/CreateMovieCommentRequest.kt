/*
 * Body sent when posting a movie comment; optional fields default to null or false.
 */
package me.solnero.mobile.data

data class CreateMovieCommentRequest(
    val body: String,
    val isSpoiler: Boolean = false,
    val episodeName: String? = null,
    val episodePath: String? = null,
    val parentId: String? = null
)

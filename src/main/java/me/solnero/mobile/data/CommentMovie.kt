/*
 * Movie fields shown with a comment; both image URLs are optional.
 */
package me.solnero.mobile.data

data class CommentMovie(
    val name: String = "",
    val slug: String = "",
    val posterUrl: String? = null,
    val thumbUrl: String? = null
)

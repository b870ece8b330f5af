/*
 * Holds a comments reply envelope; every field is nullable and defaults to null.
 */
package me.solnero.mobile.data

data class MovieCommentsResponse(
    val status: String? = null,
    val data: MovieCommentsData? = null,
    val message: Any? = null
)

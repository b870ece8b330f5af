/*
 * Wraps a single text body as a data-class value.
 */
package me.solnero.mobile.data

data class ReplyMovieRequest(
    val body: String,
)

/*
 * Wraps a single request item, defaulting to an all-default MovieRequestItem.
 */
package me.solnero.mobile.data

data class MovieRequestItemData(
    val item: MovieRequestItem = MovieRequestItem(),
)

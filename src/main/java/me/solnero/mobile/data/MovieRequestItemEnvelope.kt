/*
 * Nests request item data under data, defaulting down to an all-default item.
 */
package me.solnero.mobile.data

data class MovieRequestItemEnvelope(
    val data: MovieRequestItemData = MovieRequestItemData(),
)

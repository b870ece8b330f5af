/*
 * Wraps a list of movie request items, empty by default.
 */
package me.solnero.mobile.data

data class MovieRequestsData(
    val items: List<MovieRequestItem> = emptyList(),
)

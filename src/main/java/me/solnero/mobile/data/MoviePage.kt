/*
 * Pairs movies with pagination, both required, unlike the nullable fields of MovieListData.
 */
package me.solnero.mobile.data

data class MoviePage(
    val items: List<Movie>,
    val pagination: MoviePagination,
)

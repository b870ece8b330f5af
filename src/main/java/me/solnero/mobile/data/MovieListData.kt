/*
 * Holds one page of movies and its paging info; either may be null.
 */
package me.solnero.mobile.data

data class MovieListData(
    val items: List<Movie>? = null,
    val pagination: MoviePagination? = null,
)

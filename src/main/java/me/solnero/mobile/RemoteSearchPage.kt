/*
 * One page of search results, with its paging data and remoteKeyword string.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MoviePagination

internal data class RemoteSearchPage(
    val items: List<Movie>,
    val pagination: MoviePagination,
    val remoteKeyword: String,
)

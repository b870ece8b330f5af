/*
 * Holds the immutable state of a filtered, paginated movie list, combining loading flags, items,
 * filter options, chosen filters, pagination and an optional error.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieFilterOptions
import me.solnero.mobile.data.MovieFilters
import me.solnero.mobile.data.MoviePagination

data class MovieFilterUiState(
    val loading: Boolean = true,
    val loadingOptions: Boolean = true,
    val loadingMore: Boolean = false,
    val items: List<Movie> = emptyList(),
    val options: MovieFilterOptions = MovieFilterOptions(),
    val filters: MovieFilters = MovieFilters(),
    val pagination: MoviePagination = MoviePagination(),
    val errorMessage: String? = null,
) {
    /**
     * True only when nothing is loading and more pages remain, for example page 3 of 3 gives
     * false.
     */
    val canLoadMore: Boolean
        get() = !loading && !loadingMore && pagination.currentPage < pagination.totalPages
}

/*
 * Immutable UI state for a paged movie list section, where canLoadMore decides whether another
 * page may be requested.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MoviePagination

data class MovieSectionListUiState(
    val sectionKey: String = "",
    val heading: String = "Danh sách phim",
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<Movie> = emptyList(),
    val pagination: MoviePagination = MoviePagination(),
    val errorMessage: String? = null
) {
    /**
     * True only when nothing is loading and pages remain: currentPage 2 of 3 allows more, 3 of 3
     * does not.
     */
    val canLoadMore: Boolean
        get() = !loading && !refreshing && !loadingMore &&
            pagination.currentPage < pagination.totalPages
}

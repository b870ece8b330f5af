/*
 * Snapshot of the bilingual movie list: loading flags, loaded movies, paging position and an
 * optional error message.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MoviePagination

data class BilingualMoviesUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<Movie> = emptyList(),
    val pagination: MoviePagination = MoviePagination(),
    val errorMessage: String? = null,
) {
    /**
     * False during any load or on the last page.
     */
    val canLoadMore: Boolean
        get() = !loading && !refreshing && !loadingMore && pagination.currentPage < pagination.totalPages
}

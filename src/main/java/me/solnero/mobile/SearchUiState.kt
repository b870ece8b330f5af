/*
 * Search screen state. Two derived flags decide whether another page may be fetched or the results
 * have ended.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MoviePagination

data class SearchUiState(
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val items: List<Movie> = emptyList(),
    val message: String? = null,
    val errorMessage: String? = null,
    val pagination: MoviePagination = MoviePagination(currentPage = 0),
    val hasSearched: Boolean = false,
) {
    /**
     * True only after a search that is idle and error-free with pages left. For example, page 2 of
     * 5 allows more.
     */
    val canLoadMore: Boolean
        get() = hasSearched && !loading && !loadingMore && errorMessage == null &&
            pagination.currentPage < pagination.totalPages

    /**
     * Same conditions with the pages used up, so this flag and canLoadMore are never both true.
     */
    val reachedEnd: Boolean
        get() = hasSearched && !loading && !loadingMore && errorMessage == null &&
            pagination.currentPage >= pagination.totalPages
}

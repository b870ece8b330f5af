/*
 * Tracks the screen state for one movie section and pages through its movies from the repository.
 * showSection and refresh restart at page 1, loadMore asks for the next page, and all three go
 * through requestPage, which runs the fetch in viewModelScope. requestGeneration goes up on each
 * restart, so a late result from an older request is dropped and cannot overwrite newer state.
 * Movies the section already carries are shown at once while page 1 loads, marked as refreshing
 * rather than loading.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.solnero.mobile.data.CatalogRepository
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.MoviePagination
import me.solnero.mobile.data.queryKey

class MovieSectionListViewModel(
    private val repository: CatalogRepository = CatalogRepository(),
) : ViewModel() {
    private var activeSection: MovieSection? = null
    private var requestGeneration = 0

    private val _state = MutableStateFlow(MovieSectionListUiState())

    val state: StateFlow<MovieSectionListUiState> = _state.asStateFlow()

    fun showSection(value: MovieSection) {
        // A repeat call for the section already on screen does nothing, but only while the state
        // holds a non-blank key.
        if (activeSection?.queryKey == value.queryKey && _state.value.sectionKey.isNotBlank()) {
            return
        }

        activeSection = value
        // Bumping the generation makes any in-flight response for the previous section stale.
        requestGeneration += 1
        // Page 0 of 1 marks that no page has been fetched yet. distinctBy keeps the first movie
        // per slug, so [a, b, a] becomes [a, b].
        _state.value = MovieSectionListUiState(
            sectionKey = value.queryKey,
            heading = value.heading,
            loading = value.items.isEmpty(),
            refreshing = value.items.isNotEmpty(),
            items = value.items.distinctBy(Movie::slug),
            pagination = MoviePagination(currentPage = 0, totalPages = 1),
        )
        requestPage(page = 1, append = false)
    }

    fun refresh() {
        val section = activeSection ?: return
        // A pending loadMore result becomes stale too, which is why loadingMore is cleared below.
        requestGeneration += 1
        _state.update {
            it.copy(
                sectionKey = section.queryKey,
                loading = it.items.isEmpty(),
                refreshing = it.items.isNotEmpty(),
                loadingMore = false,
                errorMessage = null,
            )
        }
        requestPage(page = 1, append = false)
    }

    fun loadMore() {
        val current = _state.value
        if (!current.canLoadMore) return
        // After page 2 has loaded, this requests page 3.
        requestPage(page = current.pagination.currentPage + 1, append = true)
    }

    private fun requestPage(page: Int, append: Boolean) {
        val section = activeSection ?: return
        // Captured now and compared again after the fetch suspends. Only a matching value may
        // touch the state.
        val generation = requestGeneration
        if (append) {
            // Only appends set a flag here. First-page callers have already set loading or
            // refreshing.
            _state.update { it.copy(loadingMore = true, errorMessage = null) }
        }

        viewModelScope.launch {
            // A thrown failure becomes a Result and is handled by the error branch below.
            val result = runCatching { repository.sectionMovies(section, page) }
            result.onSuccess { pageResult ->
                // Results of a request superseded by a newer one are dropped.
                if (generation == requestGeneration) {
                    // An append joins the new page after the current items and keeps the earlier
                    // copy of each slug. Page 1 replaces the list, and the pagination always comes
                    // from the response.
                    _state.update { current ->
                        val nextItems = if (append) {
                            (current.items + pageResult.items).distinctBy(Movie::slug)
                        } else {
                            pageResult.items
                        }
                        current.copy(
                            loading = false,
                            refreshing = false,
                            loadingMore = false,
                            items = nextItems,
                            pagination = pageResult.pagination,
                            errorMessage = null,
                        )
                    }
                }
            }

            // Failure applies the same staleness check. The current items stay, and the message
            // depends on whether the request was an append.
            if (result.exceptionOrNull() != null && generation == requestGeneration) {
                _state.update {
                    it.copy(
                        loading = false,
                        refreshing = false,
                        loadingMore = false,
                        errorMessage = if (append) {
                            "Không thể tải thêm phim. Chạm để thử lại."
                        } else {
                            "Không thể tải danh sách phim. Vui lòng thử lại."
                        },
                    )
                }
            }
        }
    }
}

/*
 * Holds the movie filter screen's state in a StateFlow and fetches filter options and filtered
 * movie pages from the repository. Construction loads the options and starts a first search with
 * the initial filters in parallel. updateFilters only edits the stored filters; applyFilters and
 * clearFilters start a fresh page-1 search, and loadMore appends the following page. A shared
 * generation counter lets only responses belonging to the latest search change the state.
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
import me.solnero.mobile.data.MovieFilterOptions
import me.solnero.mobile.data.MovieFilters

class MovieFilterViewModel(
    private val repository: CatalogRepository = CatalogRepository()
) : ViewModel() {
    private val _state = MutableStateFlow(MovieFilterUiState())
    val state: StateFlow<MovieFilterUiState> = _state.asStateFlow()

    // Bumped on every new filter request so that responses from superseded requests are dropped.
    private var requestGeneration = 0

    init {
        viewModelScope.launch {
            // Any failure loading options falls back to default options, so loadingOptions is
            // still cleared and the screen can proceed.
            val options = runCatching { repository.filterOptions() }
                .getOrDefault(MovieFilterOptions())
            _state.update { it.copy(loadingOptions = false, options = options) }
        }
        applyFilters()
    }

    /**
     * No request is made here; the new filters take effect only when applyFilters runs.
     */
    fun updateFilters(filters: MovieFilters) {
        _state.update { it.copy(filters = filters) }
    }

    fun clearFilters() {
        val filters = MovieFilters()
        _state.update { it.copy(filters = filters) }
        applyFilters(filters)
    }

    fun applyFilters(filters: MovieFilters = _state.value.filters) {
        // Incrementing before launching marks every in-flight search or loadMore as stale: a
        // request tagged 3 that finishes after the counter reached 4 is ignored.
        val generation = ++requestGeneration
        // Items are cleared right away so results for the previous filters never show while the
        // new search loads.
        _state.update {
            it.copy(
                loading = true,
                loadingMore = false,
                items = emptyList(),
                filters = filters,
                errorMessage = null
            )
        }
        viewModelScope.launch {
            val result = runCatching { repository.filterMovies(filters, page = 1) }
            result.getOrNull()?.takeIf { generation == requestGeneration }?.let { page ->
                _state.update {
                    it.copy(
                        loading = false,
                        items = page.items,
                        pagination = page.pagination
                    )
                }
            }
            // A stale failure is ignored so it cannot clear the loading flag or set an error on
            // the newer search.
            if (result.isFailure && generation == requestGeneration) {
                _state.update {
                    it.copy(
                        loading = false,
                        errorMessage = "Không thể lọc phim. Vui lòng thử lại."
                    )
                }
            }
        }
    }

    fun loadMore() {
        val current = _state.value
        if (!current.canLoadMore) return
        // The counter is read but not bumped, so a later applyFilters invalidates this page too.
        val generation = requestGeneration
        _state.update { it.copy(loadingMore = true, errorMessage = null) }
        viewModelScope.launch {
            val result = runCatching {
                // The page number comes from the snapshot taken before launching, e.g. currentPage
                // 2 requests page 3.
                repository.filterMovies(
                    filters = current.filters,
                    page = current.pagination.currentPage + 1
                )
            }
            result.getOrNull()?.takeIf { generation == requestGeneration }?.let { page ->
                _state.update {
                    // distinctBy keeps the first movie with each slug, so overlapping pages do not
                    // duplicate entries.
                    it.copy(
                        loadingMore = false,
                        items = (it.items + page.items).distinctBy { item -> item.slug },
                        pagination = page.pagination
                    )
                }
            }
            // On failure the loaded items and pagination stay unchanged, so calling loadMore again
            // retries the same page.
            if (result.isFailure && generation == requestGeneration) {
                _state.update {
                    it.copy(
                        loadingMore = false,
                        errorMessage = "Không thể tải thêm phim. Chạm để thử lại."
                    )
                }
            }
        }
    }
}

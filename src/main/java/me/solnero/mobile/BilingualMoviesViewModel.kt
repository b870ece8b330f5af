/*
 * Exposes a paged movie list from CatalogRepository.bilingualMovies as a StateFlow of
 * BilingualMoviesUiState. Both refresh and loadMore go through requestPage. requestPage sets the
 * loading flags at once, then fetches in viewModelScope and writes either the page or an error
 * back into the state. A generation counter, read when each request starts, lets a later refresh
 * silence the results of requests already in flight.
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

class BilingualMoviesViewModel(
    private val repository: CatalogRepository = CatalogRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(BilingualMoviesUiState())
    val state: StateFlow<BilingualMoviesUiState> = _state.asStateFlow()

    // Bumped on refresh so responses from superseded requests are ignored.
    private var requestGeneration = 0

    init {
        refresh()
    }

    fun refresh() {
        requestGeneration += 1
        // refreshing is true only when items are already on screen. So the first load sets the
        // full loading flag, and later reloads set the refreshing flag instead.
        requestPage(page = 1, append = false, refreshing = _state.value.items.isNotEmpty())
    }

    fun loadMore() {
        val current = _state.value
        // The next page number comes from the last stored pagination, so after page 2 this
        // requests page 3. The generation is not bumped here, so a refresh started afterwards
        // drops this page's result.
        if (!current.canLoadMore) return
        requestPage(
            page = current.pagination.currentPage + 1,
            append = true,
            refreshing = false,
        )
    }

    private fun requestPage(
        page: Int,
        append: Boolean,
        refreshing: Boolean,
    ) {
        val generation = requestGeneration
        // Exactly one flag ends up true: loadingMore when appending, refreshing when reloading
        // over existing items, and loading otherwise.
        _state.update { current ->
            current.copy(
                loading = !append && !refreshing,
                refreshing = refreshing,
                loadingMore = append,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            runCatching { repository.bilingualMovies(page) }
                .onSuccess { movies ->
                    if (generation != requestGeneration) return@onSuccess
                    // Appending uses distinctBy on slug, which keeps the first occurrence. For
                    // example, 20 stored items plus 20 new ones with 2 shared slugs leave 38
                    // items.
                    _state.update { current ->
                        current.copy(
                            loading = false,
                            refreshing = false,
                            loadingMore = false,
                            items = if (append) {
                                (current.items + movies.items).distinctBy { it.slug }
                            } else {
                                movies.items
                            },
                            pagination = movies.pagination,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure {
                    // A failure keeps the current items and pagination, so a failed load-more
                    // leaves the list as it was and sets only the message.
                    if (generation != requestGeneration) return@onFailure
                    _state.update { current ->
                        current.copy(
                            loading = false,
                            refreshing = false,
                            loadingMore = false,
                            errorMessage = "Không thể tải danh sách phim Song Ngữ.",
                        )
                    }
                }
        }
    }
}

/*
 * Drives the A-Z list through one StateFlow. selectKey restarts from page 1 for a normalized key,
 * refresh reloads page 1, and loadMore appends the next page. All three go through requestPage,
 * which fetches on viewModelScope. A generation number captured per request drops results
 * overtaken by a later selectKey or refresh.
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

class AzMoviesViewModel(
    private val repository: CatalogRepository = CatalogRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(AzMoviesUiState())
    val state: StateFlow<AzMoviesUiState> = _state.asStateFlow()

    // Bumped on every new request so that responses from superseded requests are ignored.
    private var requestGeneration = 0

    fun selectKey(value: String) {
        val key = normalizeAzKey(value)
        // Skips only when that key already shows items; an empty list for the same key, e.g. after
        // a failure, fetches again.
        if (_state.value.selectedKey == key && _state.value.items.isNotEmpty()) return
        requestGeneration += 1
        _state.value = AzMoviesUiState(selectedKey = key)
        requestPage(page = 1, append = false)
    }

    fun refresh() {
        requestGeneration += 1
        _state.update {
            // Keeps visible items while reloading. With items it shows refreshing, without them
            // the full loading state.
            it.copy(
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
        // No generation bump here, so this response is only discarded if selectKey or refresh runs
        // before it returns.
        requestPage(page = current.pagination.currentPage + 1, append = true)
    }

    private fun requestPage(page: Int, append: Boolean) {
        val generation = requestGeneration
        // Key is read now, before the coroutine starts, so the fetch uses the key current at
        // request time.
        val key = _state.value.selectedKey
        if (append) _state.update { it.copy(loadingMore = true, errorMessage = null) }

        viewModelScope.launch {
            runCatching { repository.azMovies(key, page) }
                .onSuccess { result ->
                    if (generation != requestGeneration) return@onSuccess
                    _state.update { old ->
                        old.copy(
                            loading = false,
                            refreshing = false,
                            loadingMore = false,
                            items = if (append) (old.items + result.items).distinctBy(Movie::slug) else result.items,
                            pagination = result.pagination,
                            errorMessage = null,
                        )
                    }
                }
                .onFailure {
                    // Failure keeps existing items and pagination; only the message differs
                    // between append and page-1 failures.
                    if (generation != requestGeneration) return@onFailure
                    _state.update { old ->
                        old.copy(
                            loading = false,
                            refreshing = false,
                            loadingMore = false,
                            errorMessage = if (append) {
                                "Không thể tải thêm phim. Chạm để thử lại."
                            } else {
                                "Không thể tải danh sách A-Z. Vui lòng thử lại."
                            },
                        )
                    }
                }
        }
    }
}

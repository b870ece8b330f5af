/*
 * Runs a movie search that shows matching local movies at once, then replaces the loading state
 * with paged remote results from the API. search starts a new request generation, cancels the
 * previous job and asks for page 1 after a short debounce. loadMore and retry reuse the current
 * generation, so a newer search makes their late results stale. Each coroutine checks the
 * generation and keyword against the shared fields before writing state. The keyword that actually
 * returned results, possibly a slug fallback, is kept for later pages.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.solnero.mobile.data.SolneRoApi
import me.solnero.mobile.data.SolneRoServices
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MoviePagination

class SearchViewModel(private val api: SolneRoApi = SolneRoServices.api) : ViewModel() {
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()
    private var activeKeyword: String = ""
    /**
     * Keyword form last sent successfully to the API, so later pages query the same form as page
     * 1.
     */
    private var activeRemoteKeyword: String = ""
    /**
     * Bumped by every search call; a coroutine whose captured value no longer matches discards its
     * result.
     */
    private var requestGeneration: Int = 0
    private var searchJob: Job? = null

    fun search(keyword: String, localMovies: List<Movie>) {
        // Incremented before the blank check, so clearing the query also invalidates any request
        // still in flight.
        val generation = ++requestGeneration
        searchJob?.cancel()
        val normalizedKeyword = keyword.trim()
        if (normalizedKeyword.isBlank()) {
            activeKeyword = ""
            activeRemoteKeyword = ""
            _state.value = SearchUiState()
            return
        }

        activeKeyword = normalizedKeyword
        activeRemoteKeyword = normalizedKeyword
        // Local matches are shown while the remote page loads, and page 1 is later appended to
        // them.
        val localResults = localMovies.searchFor(normalizedKeyword)
        _state.value = SearchUiState(loading = true, items = localResults)
        requestPage(page = 1, generation = generation, debounce = true)
    }

    fun loadMore() {
        val current = _state.value
        if (!current.canLoadMore || activeKeyword.isBlank()) return
        // After page 2 has loaded, this asks for page 3 under the same generation.
        requestPage(current.pagination.currentPage + 1, requestGeneration, debounce = false)
    }

    fun retry() {
        val current = _state.value
        if (current.errorMessage == null || activeKeyword.isBlank()) return
        // If a page has already loaded, the page after it is retried; with no page loaded yet,
        // page 1 is retried.
        val nextPage = if (current.pagination.currentPage > 0) current.pagination.currentPage + 1 else 1
        requestPage(page = nextPage, generation = requestGeneration, debounce = false)
    }

    private fun requestPage(page: Int, generation: Int, debounce: Boolean) {
        val keyword = activeKeyword
        if (keyword.isBlank()) return

        // Page 1 sets the full loading flag and later pages set loadingMore; any previous error or
        // message is cleared.
        _state.value = _state.value.copy(
            loading = page == 1,
            loadingMore = page > 1,
            errorMessage = null,
            message = null,
        )

        searchJob = viewModelScope.launch {
            try {
                if (debounce) delay(280)
                val remotePage = fetchRemotePage(page, keyword, activeRemoteKeyword)
                // Drops the result if another search started or the keyword changed while the
                // request ran.
                if (!isCurrentSearchRequest(generation, requestGeneration, keyword, activeKeyword)) return@launch

                activeRemoteKeyword = remotePage.remoteKeyword
                // Keeps the existing items first and skips remote duplicates by search key.
                val nextItems = appendSearchMovies(_state.value.items, remotePage.items)
                _state.value = SearchUiState(
                    items = nextItems,
                    message = if (nextItems.isEmpty()) "Không tìm thấy phim phù hợp" else null,
                    pagination = remotePage.pagination,
                    hasSearched = true,
                )
                return@launch
            } catch (cancelled: CancellationException) {
                // Rethrown so a cancelled, superseded request never shows the error state.
                throw cancelled
            } catch (_: Throwable) {
                // Any other failure falls through to the error state below.
            }
            if (!isCurrentSearchRequest(generation, requestGeneration, keyword, activeKeyword)) return@launch
            _state.value = _state.value.copy(
                loading = false,
                loadingMore = false,
                errorMessage = if (page == 1) {
                    "Không thể tải kết quả tìm kiếm. Chạm để thử lại."
                } else {
                    "Không thể tải thêm kết quả. Chạm để thử lại."
                },
            )
        }
    }

    private suspend fun fetchRemotePage(page: Int, keyword: String, remoteKeyword: String): RemoteSearchPage {
        // A blank remote keyword falls back to the trimmed keyword.
        val apiKeyword = remoteKeyword.ifBlank { keyword }
        val response = api.getMovies(page = page, limit = SEARCH_PAGE_SIZE, keyword = apiKeyword)
        var resolvedKeyword = apiKeyword
        var body = response.data
        val slug = vietnameseSearchSlug(keyword)
        // Fall back to the slug form of the keyword when the first page has no results.
        if (page == 1 && (body?.items.orEmpty()).isEmpty() && slug.isNotBlank() && !slug.equals(apiKeyword, ignoreCase = true)) {
            // Only page 1 retries with the slug, and only when the slug is non-blank and differs
            // from the keyword just sent, ignoring case.
            resolvedKeyword = slug
            body = api.getMovies(page = page, limit = SEARCH_PAGE_SIZE, keyword = slug).data
        }
        // With no body, pagination falls back to the requested page number.
        val pagination = body?.pagination ?: MoviePagination(currentPage = page)
        val items = body?.items.orEmpty()
            .filter { it.name.isNotBlank() && it.stableId.isNotBlank() }
        return RemoteSearchPage(
            items = items,
            pagination = pagination,
            remoteKeyword = resolvedKeyword,
        )
    }
}

private const val SEARCH_PAGE_SIZE: Int = 30

/**
 * Normalizes the keyword and each movie's name, original name and slug, then matches by substring.
 * Results are deduplicated by key and capped at SEARCH_PAGE_SIZE.
 */
internal fun List<Movie>.searchFor(keyword: String): List<Movie> {
    val normalizedKeyword = normalizeVietnameseSearchText(keyword)
    if (normalizedKeyword.isBlank()) return emptyList()
    return asSequence()
        .filter { movie ->
            listOf(movie.name, movie.displayOriginName.orEmpty(), movie.slug).asSequence()
                .map(::normalizeVietnameseSearchText)
                .any { it.contains(normalizedKeyword) }
        }
        .filter { it.searchResultKey().isNotBlank() }
        .distinctBy(Movie::searchResultKey)
        .take(SEARCH_PAGE_SIZE)
        .toList()
}

internal fun appendSearchMovies(current: List<Movie>, incoming: List<Movie>): List<Movie> {
    // The first occurrence of each key wins, and movies with a blank key are dropped.
    val keys = linkedSetOf<String>()
    return (current + incoming).filter { movie -> movie.searchResultKey().isNotBlank() && keys.add(movie.searchResultKey()) }
}

/**
 * Prefers the trimmed, lowercased slug and falls back to stableId, so " Foo " becomes "foo".
 */
internal fun Movie.searchResultKey(): String = slug.trim().lowercase().ifBlank { stableId.trim().lowercase() }

/**
 * A response is current only if both its generation and its keyword still match.
 */
internal fun isCurrentSearchRequest(
    requestGeneration: Int,
    activeGeneration: Int,
    requestKeyword: String,
    activeKeyword: String,
): Boolean = requestGeneration == activeGeneration && requestKeyword == activeKeyword

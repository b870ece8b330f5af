/*
 * Loads a topic and its movies from CatalogRepository and publishes each stage as a
 * TopicMoviesUiState through a StateFlow. Each accepted load replaces the whole state, first with
 * a loading state and then with the result or an error message. A generation counter drops
 * responses from requests that a later load has superseded.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.solnero.mobile.data.CatalogRepository

class TopicMoviesViewModel(
    private val repository: CatalogRepository = CatalogRepository(),
) : ViewModel() {

    private val _state = MutableStateFlow(TopicMoviesUiState())
    val state: StateFlow<TopicMoviesUiState> = _state.asStateFlow()

    private var requestGeneration = 0

    fun load(slug: String, force: Boolean = false) {
        // Skips a repeat request for the same slug while it is loading or after it has loaded; an
        // error state, or force, lets it retry.
        if (!force && _state.value.slug == slug && (_state.value.loading || _state.value.topic != null)) return
        val generation = ++requestGeneration
        _state.value = TopicMoviesUiState(slug = slug, loading = true)
        viewModelScope.launch {
            runCatching {
                repository.topicMovies(slug)
            }.onSuccess { result ->
                // Ignore results of requests superseded by a newer load.
                if (generation != requestGeneration) return@onSuccess
                _state.value = TopicMoviesUiState(
                    slug = slug,
                    topic = result.topic,
                    items = result.items,
                )
            }.onFailure {
                if (generation != requestGeneration) return@onFailure
                _state.value = TopicMoviesUiState(
                    slug = slug,
                    errorMessage = "Không thể tải danh sách phim của chủ đề.",
                )
            }
        }
    }
}

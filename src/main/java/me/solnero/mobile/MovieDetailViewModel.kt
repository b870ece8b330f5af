/*
 * Loads one movie's details by slug through the repository and exposes loading, result or error as
 * a read-only state flow. Each load call replaces the whole state object and cancels the previous
 * job, so a newer slug supersedes an older request.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.solnero.mobile.data.MovieDetailRepository

class MovieDetailViewModel(
    private val repository: MovieDetailRepository = MovieDetailRepository(),
) : ViewModel() {
    private var loadJob: Job? = null
    private val _state = MutableStateFlow(MovieDetailUiState())
    val state: StateFlow<MovieDetailUiState> = _state.asStateFlow()

    fun load(slug: String, force: Boolean = false) {
        // Returns early for the same slug while it is loading or already loaded; after a failure
        // the movie is null and loading is false, so the same slug retries without force.
        if (!force && _state.value.slug == slug && (_state.value.loading || _state.value.movie != null)) return
        // Stops the earlier request so only the latest slug can publish a result.
        loadJob?.cancel()
        _state.value = MovieDetailUiState(slug = slug, loading = true)
        loadJob = viewModelScope.launch {
            runCatching { repository.getMovie(slug) }
                .onSuccess { movie -> _state.value = MovieDetailUiState(slug = slug, movie = movie) }
                .onFailure { error ->
                    // Rethrown so that a load cancelled by a newer slug never writes its state.
                    if (error is CancellationException) throw error
                    _state.value = MovieDetailUiState(slug = slug, errorMessage = error.message ?: "Không tải được chi tiết phim.")
                }
        }
    }
}

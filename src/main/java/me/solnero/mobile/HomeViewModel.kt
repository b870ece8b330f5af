/*
 * Loads the home payload from HomeRepository into a StateFlow of HomeUiState, once at construction
 * and again on each refresh call. Each call sets the flags, then fetches in viewModelScope. On
 * success the whole state is replaced. On failure the previous payload is kept and only the flags
 * and error message change.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.solnero.mobile.data.HomeRepository

class HomeViewModel(
    private val repository: HomeRepository = HomeRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        refresh(initial = true)
    }

    fun refresh(initial: Boolean = false) {
        // Only a non-initial refresh sets refreshing, so this guard blocks repeat pulls while one
        // is running but does not block a refresh during the initial load.
        if (_state.value.refreshing) return
        _state.update {
            // loading is set only for the initial call while no payload exists. A later refresh
            // keeps the current payload visible under the refreshing flag.
            it.copy(
                loading = initial && it.payload == null,
                refreshing = !initial,
                errorMessage = null,
            )
        }
        viewModelScope.launch {
            runCatching { repository.loadHome() }
                .onSuccess { payload ->
                    val empty = payload.heroMovies.isEmpty() && payload.latestMovies.isEmpty() && payload.sections.isEmpty()
                    // The state is built fresh rather than copied, which clears every flag and any
                    // earlier error in one step.
                    _state.value = HomeUiState(
                        loading = false,
                        refreshing = false,
                        payload = payload,
                        errorMessage = if (empty) "Chưa tải được nội dung. Hãy kiểm tra kết nối mạng." else null,
                    )
                }
                .onFailure {
                    _state.update { current ->
                        current.copy(
                            loading = false,
                            refreshing = false,
                            errorMessage = "Không thể tải trang chủ. Vui lòng thử lại.",
                        )
                    }
                }
        }
    }
}

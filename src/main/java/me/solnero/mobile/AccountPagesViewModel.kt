/*
 * Runs the account pages. Each public method first checks a busy flag or cached data in
 * AccountPagesUiState, then sets the matching flag. It then launches a coroutine in viewModelScope
 * that calls AccountRepository and folds the result, or an error message, back into the single
 * state flow. The five sections have separate flags and error fields, so they load and save
 * independently of one another. Coroutine results are written through update with a function of
 * the current state, so each result changes only its own fields. Callers pass the auth token on
 * every call, and the view model keeps no token of its own.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.solnero.mobile.data.AccountRepository
import me.solnero.mobile.data.NotificationsData
import me.solnero.mobile.data.UpdatePreferencesRequest
import me.solnero.mobile.data.UserPreferences
import me.solnero.mobile.data.authMessage

/**
 * Returns a copy with only the field for key set to enabled. It serves both the optimistic toggle
 * and its rollback.
 */
private fun UserPreferences.with(key: PreferenceKey, enabled: Boolean) = when (key) {
    PreferenceKey.AUTO_NEXT -> copy(autoNext = enabled)
    PreferenceKey.AUTO_PLAY -> copy(autoPlay = enabled)
    PreferenceKey.AUTO_SKIP -> copy(autoSkip = enabled)
    PreferenceKey.SHOW_COMMENTS -> copy(showComments = enabled)
    PreferenceKey.PUBLIC_ACTIVITY -> copy(publicActivity = enabled)
    PreferenceKey.DISABLE_ADS -> copy(disableAds = enabled)
}

/**
 * The repository defaults to a new AccountRepository, and a caller can pass another instance
 * instead.
 */
class AccountPagesViewModel(
    private val repository: AccountRepository = AccountRepository(),
) : ViewModel() {
    /**
     * Only this class writes the flow, and the UI reads it through the read-only state view.
     */
    private val _state = MutableStateFlow(AccountPagesUiState())
    val state: StateFlow<AccountPagesUiState> = _state.asStateFlow()

    /**
     * Replaces the whole state in one assignment, clearing loaded data, busy flags, errors and
     * messages together.
     */
    fun reset() {
        _state.value = AccountPagesUiState()
    }

    fun loadProfile(token: String, force: Boolean = false) {
        // Skips while a load is running, and skips when a profile is already cached unless force
        // is true. A second call during loading is dropped, not queued.
        if (_state.value.profileLoading || (!force && _state.value.profile != null)) return
        // The flag is set before the launch, so a call arriving before the coroutine starts
        // already sees profileLoading and returns.
        _state.update { it.copy(profileLoading = true, profileError = null) }
        viewModelScope.launch {
            runCatching { repository.getProfile(token) }
                .onSuccess { profile -> _state.update { it.copy(profile = profile, profileLoading = false) } }
                .onFailure { error ->
                    _state.update {
                        // On failure, any previously loaded profile stays in place, and only the
                        // error text is set.
                        it.copy(profileLoading = false, profileError = error.authMessage("Không thể tải thông tin tài khoản."))
                    }
                }
        }
    }

    fun updateProfile(token: String, displayName: String, bio: String, gender: String, avatar: String) {
        // A blank display name returns without a request or an error message, and only one save
        // runs at a time.
        if (_state.value.profileSaving || displayName.isBlank()) return
        // Clearing successMessage first means any message shown after this call comes from this
        // save.
        _state.update { it.copy(profileSaving = true, profileError = null, successMessage = null) }
        viewModelScope.launch {
            runCatching { repository.updateProfile(token, displayName, bio, gender, avatar) }
                .onSuccess { profile ->
                    _state.update {
                        it.copy(
                            profile = profile,
                            profileSaving = false,
                            successMessage = "Đã cập nhật thông tin tài khoản.",
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(profileSaving = false, profileError = error.authMessage("Không thể cập nhật tài khoản."))
                    }
                }
        }
    }

    fun loadPreferences(token: String, force: Boolean = false) {
        // Unlike the other loaders, a non-forced call is not skipped when data is already loaded.
        // It is skipped only while a preference save is in flight, so a fetch cannot replace the
        // optimistic toggle mid-save unless force is true.
        if (_state.value.preferencesLoading || (!force && _state.value.preferenceSaving != null)) return
        _state.update { it.copy(preferencesLoading = true, preferencesError = null) }
        viewModelScope.launch {
            runCatching { repository.getPreferences(token) }
                .onSuccess { preferences ->
                    _state.update { it.copy(preferences = preferences, preferencesLoading = false) }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(preferencesLoading = false, preferencesError = error.authMessage("Không thể tải cài đặt tiện ích."))
                    }
                }
        }
    }

    fun updatePreference(token: String, key: PreferenceKey, enabled: Boolean) {
        // One toggle runs at a time across all keys. While preferenceSaving is set, any other
        // toggle is ignored.
        if (_state.value.preferenceSaving != null) return
        // Applied optimistically; reverted if the server rejects the change.
        _state.update { current ->
            current.copy(
                preferences = current.preferences.with(key, enabled),
                preferenceSaving = key.apiName,
                preferencesError = null,
            )
        }
        viewModelScope.launch {
            // The request carries only the changed field. For example, setting AUTO_SKIP to false
            // sends UpdatePreferencesRequest(autoSkip = false) with the other parameters left at
            // their defaults.
            val request = when (key) {
                PreferenceKey.AUTO_NEXT -> UpdatePreferencesRequest(autoNext = enabled)
                PreferenceKey.AUTO_PLAY -> UpdatePreferencesRequest(autoPlay = enabled)
                PreferenceKey.AUTO_SKIP -> UpdatePreferencesRequest(autoSkip = enabled)
                PreferenceKey.SHOW_COMMENTS -> UpdatePreferencesRequest(showComments = enabled)
                PreferenceKey.PUBLIC_ACTIVITY -> UpdatePreferencesRequest(publicActivity = enabled)
                PreferenceKey.DISABLE_ADS -> UpdatePreferencesRequest(disableAds = enabled)
            }
            // On success, the preferences returned by the server replace the local copy,
            // overriding the optimistic value.
            runCatching { repository.updatePreferences(token, request) }
                .onSuccess { preferences ->
                    _state.update { it.copy(preferences = preferences, preferenceSaving = null) }
                }
                .onFailure { error ->
                    _state.update {
                        // The rollback writes !enabled for this one key onto the current
                        // preferences, leaving every other key as it now stands.
                        it.copy(
                            preferences = it.preferences.with(key, !enabled),
                            preferenceSaving = null,
                            preferencesError = error.authMessage("Không thể lưu cài đặt."),
                        )
                    }
                }
        }
    }

    fun loadNotifications(token: String, force: Boolean = false) {
        // A non-forced load is skipped once any notification is cached. An empty result is not
        // treated as cached, so the next call fetches again.
        if (_state.value.notificationsLoading || (!force && _state.value.notifications.isNotEmpty())) return
        _state.update { it.copy(notificationsLoading = true, notificationsError = null) }
        viewModelScope.launch {
            runCatching { repository.getNotifications(token) }
                .onSuccess { data ->
                    _state.update {
                        it.copy(
                            notifications = data.items,
                            notificationCounts = data.counts,
                            notificationsLoading = false,
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(notificationsLoading = false, notificationsError = error.authMessage("Không thể tải thông báo."))
                    }
                }
        }
    }

    fun markNotificationRead(token: String, id: String) {
        mutateNotifications { repository.markNotificationRead(token, id) }
    }

    fun markAllNotificationsRead(token: String) {
        mutateNotifications { repository.markAllNotificationsRead(token) }
    }

    fun deleteNotifications(token: String, ids: List<String>) {
        // An empty id list returns before touching state or calling the server.
        if (ids.isEmpty()) return
        mutateNotifications { repository.deleteNotifications(token, ids) }
    }

    /**
     * This is the shared path for marking read, marking all read and deleting. The action must
     * return the full NotificationsData, whose items and counts replace the local ones instead of
     * being patched by id. notificationsMutating is separate from notificationsLoading, so a
     * mutation can overlap a load, but only one mutation runs at a time and extra calls are
     * dropped.
     */
    private fun mutateNotifications(action: suspend () -> NotificationsData) {
        if (_state.value.notificationsMutating) return
        _state.update { it.copy(notificationsMutating = true, notificationsError = null) }
        viewModelScope.launch {
            // On failure, the list and counts keep their previous values.
            runCatching { action() }
                .onSuccess { data ->
                    _state.update {
                        it.copy(
                            notifications = data.items,
                            notificationCounts = data.counts,
                            notificationsMutating = false,
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            notificationsMutating = false,
                            notificationsError = error.authMessage("Không thể cập nhật thông báo."),
                        )
                    }
                }
        }
    }

    fun loadFavorites(token: String, force: Boolean = false) {
        // A non-forced call is skipped once favorites are cached. Pass force to refetch after
        // changes made elsewhere.
        if (_state.value.favoritesLoading || (!force && _state.value.favorites.isNotEmpty())) return
        _state.update { it.copy(favoritesLoading = true, favoritesError = null) }
        viewModelScope.launch {
            runCatching { repository.getFavorites(token) }
                .onSuccess { favorites ->
                    _state.update { it.copy(favorites = favorites, favoritesLoading = false) }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(favoritesLoading = false, favoritesError = error.authMessage("Không thể tải danh sách yêu thích."))
                    }
                }
        }
    }

    fun removeFavorite(token: String, slug: String) {
        // Only one removal runs at a time. removingFavoriteSlug lets the UI mark the busy row.
        if (_state.value.removingFavoriteSlug != null) return
        _state.update { it.copy(removingFavoriteSlug = slug, favoritesError = null) }
        viewModelScope.launch {
            runCatching { repository.removeFavorite(token, slug) }
                .onSuccess {
                    // The entry disappears only after the server succeeds. Filtering by movie.slug
                    // drops every entry with that slug: [a, b, a] with slug a leaves [b].
                    _state.update { current ->
                        current.copy(
                            favorites = current.favorites.filterNot { it.movie.slug == slug },
                            removingFavoriteSlug = null,
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(removingFavoriteSlug = null, favoritesError = error.authMessage("Không thể bỏ phim khỏi danh sách."))
                    }
                }
        }
    }

    fun loadMovieRequests(token: String, force: Boolean = false) {
        // Same caching rule as the other loaders: a non-empty list counts as loaded unless force
        // is true.
        if (_state.value.requestsLoading || (!force && _state.value.movieRequests.isNotEmpty())) return
        _state.update { it.copy(requestsLoading = true, requestsError = null) }
        viewModelScope.launch {
            runCatching { repository.getMovieRequests(token) }
                .onSuccess { requests -> _state.update { it.copy(movieRequests = requests, requestsLoading = false) } }
                .onFailure { error ->
                    _state.update { it.copy(requestsLoading = false, requestsError = error.authMessage("Không thể tải yêu cầu phim.")) }
                }
        }
    }

    fun createMovieRequest(token: String, movieName: String, referenceUrl: String, description: String) {
        // A blank movie name is dropped with no request and no message.
        if (_state.value.requestSubmitting || movieName.isBlank()) return
        _state.update { it.copy(requestSubmitting = true, requestsError = null, successMessage = null) }
        viewModelScope.launch {
            runCatching { repository.createMovieRequest(token, movieName, referenceUrl, description) }
                .onSuccess { request ->
                    _state.update {
                        // The created request is prepended so it appears first without a reload.
                        // For example, [r1, r2] becomes [new, r1, r2].
                        it.copy(
                            movieRequests = listOf(request) + it.movieRequests,
                            requestSubmitting = false,
                            successMessage = "Đã gửi yêu cầu phim.",
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(requestSubmitting = false, requestsError = error.authMessage("Không thể gửi yêu cầu phim."))
                    }
                }
        }
    }

    fun replyMovieRequest(token: String, id: String, body: String) {
        // One reply runs at a time across all requests, and replyingRequestId names the request
        // being answered. A blank body is ignored.
        if (_state.value.replyingRequestId != null || body.isBlank()) return
        _state.update { it.copy(replyingRequestId = id, requestsError = null, successMessage = null) }
        viewModelScope.launch {
            // On success, the returned request replaces the entry with the same id and the order
            // is kept. If no id matches, the list is unchanged.
            runCatching { repository.replyMovieRequest(token, id, body) }
                .onSuccess { updated ->
                    _state.update { current ->
                        current.copy(
                            movieRequests = current.movieRequests.map { if (it.id == updated.id) updated else it },
                            replyingRequestId = null,
                            successMessage = "Đã gửi phản hồi.",
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(replyingRequestId = null, requestsError = error.authMessage("Không thể gửi phản hồi."))
                    }
                }
        }
    }
}

/*
 * Wraps each account-related call on the injected API, defaulting to the shared service instance.
 * Every public method takes a raw token, turns it into a bearer header, then unwraps the response
 * envelope so callers get the payload itself, such as a user, preferences, notifications or list
 * items. Text inputs are trimmed before sending. The repository keeps no state of its own between
 * calls.
 */
package me.solnero.mobile.data

class AccountRepository(
    private val api: SolneRoApi = SolneRoServices.api,
) {
    /**
     * Builds the authorization header value, so token "abc" becomes "Bearer abc".
     */
    private fun bearer(token: String): String = "Bearer $token"

    suspend fun getProfile(token: String) = api.getCurrentUser(bearer(token)).user

    /**
     * The display name, bio and avatar are trimmed, but gender is passed through unchanged.
     */
    suspend fun updateProfile(token: String, displayName: String, bio: String, gender: String, avatar: String): AuthUser {
        return api.updateCurrentUser(
            bearer(token),
            UpdateProfileRequest(
                displayName = displayName.trim(),
                bio = bio.trim(),
                gender = gender,
                avatar = avatar.trim(),
            ),
        ).user
    }

    suspend fun getPreferences(token: String): UserPreferences = api.getUserPreferences(bearer(token)).data.preferences

    suspend fun updatePreferences(token: String, request: UpdatePreferencesRequest): UserPreferences =
        api.updateUserPreferences(bearer(token), request).data.preferences

    suspend fun getNotifications(token: String): NotificationsData =
        api.getNotifications(bearer(token)).data

    /**
     * The mark-read response is discarded, and a second request fetches the full notification
     * list. The caller therefore gets fresh data at the cost of two network calls.
     */
    suspend fun markNotificationRead(token: String, id: String): NotificationsData {
        api.markNotificationRead(bearer(token), id, NotificationReadRequest())
        return getNotifications(token)
    }

    suspend fun markAllNotificationsRead(token: String): NotificationsData {
        // Uses the same patch endpoint as deletion, but sends no ids.
        return api.patchNotifications(bearer(token), NotificationActionRequest(action = "mark-read")).data
    }

    suspend fun deleteNotifications(token: String, ids: List<String>): NotificationsData {
        return api.patchNotifications(bearer(token), NotificationActionRequest(action = "delete", ids = ids)).data
    }

    suspend fun getFavorites(token: String): List<FavoriteEntry> =
        api.getFavorites(bearer(token)).data.items

    suspend fun removeFavorite(token: String, slug: String) {
        api.removeFavorite(bearer(token), slug)
    }

    suspend fun getMovieRequests(token: String): List<MovieRequestItem> =
        api.getMyMovieRequests(bearer(token)).data.items

    suspend fun createMovieRequest(
        token: String,
        movieName: String,
        referenceUrl: String,
        description: String,
    ): MovieRequestItem {
        // Blank optional fields become null after trimming, so "  " is sent as null. The movie
        // name is only trimmed, so a blank name is sent as an empty string.
        return api.createMovieRequest(
            bearer(token),
            CreateMovieRequest(
                movieName = movieName.trim(),
                referenceUrl = referenceUrl.trim().ifBlank { null },
                description = description.trim().ifBlank { null },
            ),
        ).data.item
    }

    suspend fun replyMovieRequest(token: String, id: String, body: String): MovieRequestItem {
        return api.replyMovieRequest(bearer(token), id, ReplyMovieRequest(body.trim())).data.item
    }
}

/*
 * Holds everything the account pages show, in one immutable snapshot. Profile, preferences,
 * notifications, favorites and movie requests each have their own data, loading or busy markers
 * and error text. Only successMessage is shared across the sections.
 */
package me.solnero.mobile

import me.solnero.mobile.data.AppNotification
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.FavoriteEntry
import me.solnero.mobile.data.MovieRequestItem
import me.solnero.mobile.data.NotificationCounts
import me.solnero.mobile.data.UserPreferences

/**
 * Each String? busy field names the item being worked on and is null when idle. For example,
 * preferenceSaving holds the apiName of the key being saved, and removingFavoriteSlug holds the
 * favorite's slug.
 */
data class AccountPagesUiState(
    val profile: AuthUser? = null,
    val profileLoading: Boolean = false,
    val profileSaving: Boolean = false,
    val profileError: String? = null,
    val preferences: UserPreferences = UserPreferences(),
    val preferencesLoading: Boolean = false,
    val preferenceSaving: String? = null,
    val preferencesError: String? = null,
    val notifications: List<AppNotification> = emptyList(),
    val notificationCounts: NotificationCounts = NotificationCounts(),
    val notificationsLoading: Boolean = false,
    val notificationsMutating: Boolean = false,
    val notificationsError: String? = null,
    val favorites: List<FavoriteEntry> = emptyList(),
    val favoritesLoading: Boolean = false,
    val removingFavoriteSlug: String? = null,
    val favoritesError: String? = null,
    val movieRequests: List<MovieRequestItem> = emptyList(),
    val requestsLoading: Boolean = false,
    val requestSubmitting: Boolean = false,
    val replyingRequestId: String? = null,
    val requestsError: String? = null,
    val successMessage: String? = null,
)

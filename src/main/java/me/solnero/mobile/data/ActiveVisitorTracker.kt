/*
 * Sends best-effort presence heartbeats. The tracker reads or creates a persistent install id
 * once, and each heartbeat posts that id with a normalized user id, a cleaned-up screen path and,
 * when a token exists, a bearer header.
 */
package me.solnero.mobile.data

import android.content.Context
import java.util.UUID
import java.util.concurrent.CancellationException

class ActiveVisitorTracker(
    context: Context,
    private val api: SolneRoApi = SolneRoServices.api,
) {
    /**
     * Resolved once per tracker, so every heartbeat from this instance reuses the same id.
     */
    private val visitorId = solneRoInstallId(context)

    suspend fun heartbeat(
        userId: String?,
        accessToken: String?,
        screen: String,
    ) {
        // Heartbeat failures are ignored; only cancellation is propagated.
        try {
            // A null, empty or whitespace-only token sends no authorization header; otherwise "
            // abc " becomes "Bearer abc".
            val authorization = accessToken
                ?.trim()
                ?.takeIf(String::isNotBlank)
                ?.let { "Bearer $it" }
            api.trackActiveVisitor(
                authorization = authorization,
                request = ActiveVisitorHeartbeatRequest(
                    visitorId = visitorId,
                    userId = normalizeActiveVisitorUserId(userId),
                    path = activeVisitorPath("android-mobile", screen),
                ),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
        }
    }
}

const val ACTIVE_VISITOR_HEARTBEAT_INTERVAL_MS: Long = 45_000

/**
 * Trims the id and cuts it to 80 characters; an id that is null or only whitespace becomes null.
 */
fun normalizeActiveVisitorUserId(userId: String?): String? =
    userId?.trim()?.take(80)?.ifBlank { null }

/**
 * Example: screen "Movie Detail!" becomes "movie-detail", giving
 * "/app/android-mobile/movie-detail"; the whole path is cut to 256 characters.
 */
fun activeVisitorPath(
    platform: String,
    screen: String,
): String = "/app/${platform.toPresencePathSegment("unknown")}/${screen.toPresencePathSegment("home")}"
    .take(256)

/**
 * Returns the stored id, or creates, stores and returns a random UUID when nothing usable is
 * stored; apply() writes it asynchronously.
 */
fun solneRoInstallId(context: Context): String {
    val preferences = context.applicationContext
        .getSharedPreferences("dao_phim_active_visitor", Context.MODE_PRIVATE)
    return preferences.getString(VISITOR_ID_KEY, null)
        ?.trim()
        ?.takeIf(String::isNotBlank)
        ?: UUID.randomUUID().toString().also { visitorId ->
            preferences.edit().putString(VISITOR_ID_KEY, visitorId).apply()
        }
}

private fun String.toPresencePathSegment(fallback: String): String =
    trim()
        .lowercase()
        .replace(Regex("[^a-z0-9_-]+"), "-")
        .trim('-')
        .ifBlank { fallback }

private const val VISITOR_ID_KEY = "visitor_id"

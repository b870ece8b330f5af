package me.solnero.mobile.data

import android.content.Context
import java.util.concurrent.CancellationException

class ActiveVisitorTracker(
    context: Context,
    private val api: SolneRoApi = SolneRoServices.api,
) {
    /**
     * Read once per tracker, so every heartbeat reuses the same install ID.
     */
    private val visitorId = solneRoInstallId(context)

    suspend fun heartbeat(
        userId: String?,
        accessToken: String?,
        screen: String,
    ) {
        // Heartbeat failures are ignored; only cancellation is propagated.
        try {
            // A blank or whitespace-only token yields null authorization; " abc " becomes "Bearer
            // abc".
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
            // Rethrown so coroutine cancellation is not swallowed by the catch-all below.
            throw error
        } catch (_: Throwable) {
        }
    }
}

package me.solnero.mobile.data

class RouteStartupWatch(
    private val startedAtMs: Long,
    initialProgress: Long,
) {
    private var lastProgress = initialProgress
    private var lastProgressAtMs = startedAtMs

    // Expires 10 s after the start or the last progress change, but never later than 60 s after the start.
    fun expired(progress: Long, nowMs: Long): Boolean {
        if (progress != lastProgress) {
            lastProgress = progress
            lastProgressAtMs = nowMs
        }
        // With a start at 0 and progress changing at 8 s, this expires at 18 s. Steady progress
        // still expires at 60 s.
        return nowMs >= minOf(
            maxOf(
                startedAtMs + 10000L,
                lastProgressAtMs + 10000L,
            ),
            startedAtMs + 60000L,
        )
    }
}

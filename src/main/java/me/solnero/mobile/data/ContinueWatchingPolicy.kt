/*
 * Decides when to offer resuming playback and clamps the resume position. It also decides whether
 * progress may be recorded while a resume is pending.
 */
package me.solnero.mobile.data

private const val CompletedProgress = 0.96
private const val MinimumResumeSeconds = 5L

/**
 * 100 of 1000 seconds gives 0.1, so resume is offered; 970 of 1000 gives 0.97, so it is not.
 */
fun shouldOfferContinue(watchedSeconds: Long, totalSeconds: Long): Boolean =
    watchedSeconds >= MinimumResumeSeconds &&
        (totalSeconds <= 0L || watchedSeconds.toDouble() / totalSeconds < CompletedProgress)

fun safeResumePositionMs(watchedSeconds: Long, totalSeconds: Long): Long {
    if (!shouldOfferContinue(watchedSeconds, totalSeconds)) return 0L
    val requested = watchedSeconds.saturatingMs()
    if (totalSeconds <= 0L) return requested

    val totalMs = totalSeconds.saturatingMs()
    // Stays at least one second before the end, so a 10-second total caps at 9000 ms.
    val latestSafeMs = (totalMs - 1_000L).coerceAtLeast(0L)
    return requested.coerceIn(0L, latestSafeMs)
}

fun shouldRecordPlaybackProgress(
    positionMs: Long,
    pendingResumePositionMs: Long,
    resumeOfferConsumed: Boolean
): Boolean =
    pendingResumePositionMs <= 0L || resumeOfferConsumed ||
        positionMs >= (pendingResumePositionMs - 1_000L).coerceAtLeast(0L)

private fun Long.saturatingMs(): Long =
    if (this > Long.MAX_VALUE / 1_000L) Long.MAX_VALUE else this * 1_000L

package me.solnero.mobile.data

import kotlin.math.min

/** Minimum real playback time before recording a catalog view. Resume/seek does not skip this. */
internal const val MOVIE_VIEW_MIN_WATCH_MS = 30_000L

/**
 * Accumulates qualifying playback time from clock samples paired with media position.
 * Fires at most once per instance.
 */
internal class MovieViewWatchGate(
    private val thresholdMs: Long = MOVIE_VIEW_MIN_WATCH_MS,
) {
    var qualified: Boolean = false
        private set

    private var watchedMs: Long = 0
    private var lastPositionMs: Long? = null
    private var lastClockMs: Long? = null

    /** Returns true exactly once when [thresholdMs] of real watch time has accrued. */
    fun onPosition(positionMs: Long, clockMs: Long): Boolean {
        val previousPosition = lastPositionMs
        val previousClock = lastClockMs
        lastPositionMs = positionMs
        lastClockMs = clockMs
        // The first sample only sets the baseline and credits nothing.
        if (previousPosition == null || previousClock == null) return false

        val positionDelta = positionMs - previousPosition
        val clockDelta = clockMs - previousClock
        // A pause, a rewind or a clock that goes backwards gives a non-positive delta and credits
        // nothing.
        if (positionDelta <= 0L || clockDelta <= 0L) return false
        // Seek / resume jump ahead — do not credit as if the user watched the gap.
        if (positionDelta > clockDelta * 2 + 1_000L) return false

        // The smaller delta is credited, so faster-than-real playback counts only wall time. For
        // example, 500 ms of clock accepts up to 2,000 ms of position and credits 500.
        return credit(min(positionDelta, clockDelta))
    }

    private fun credit(deltaMs: Long): Boolean {
        if (qualified || deltaMs <= 0L) return false
        watchedMs += deltaMs
        if (watchedMs < thresholdMs) return false
        // Stays true, so every later call returns false.
        qualified = true
        return true
    }
}

/*
 * Tracks whether a refresh is running and when the last one started, both under one monitor.
 */
package me.solnero.mobile.data

class DomainRefreshGate {
    private var inFlight = false
    private var lastAttemptMs: Long? = null

    @Synchronized
    fun begin(nowMs: Long, minIntervalMs: Long): Boolean {
        // The first call always passes. The interval is measured from the start of the last
        // attempt.
        val intervalElapsed = lastAttemptMs?.let { nowMs - it >= minIntervalMs } ?: true
        if (inFlight || !intervalElapsed) return false
        inFlight = true
        lastAttemptMs = nowMs
        return true
    }

    @Synchronized
    fun end() {
        inFlight = false
    }
}

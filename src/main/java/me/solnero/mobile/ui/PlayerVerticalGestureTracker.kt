/*
 * Tracks one touch stream as a three-state session. onDown opens a PENDING session holding the
 * target chosen by side and its starting fraction. onMove leaves it PENDING until movement passes
 * the slop, then marks it CANCELLED for a mostly sideways move or ACTIVE otherwise. While ACTIVE,
 * each move yields a fraction from the vertical distance. onEnd clears the session and a new
 * onDown replaces it, so moves before onDown or after onEnd return null.
 */
package me.solnero.mobile.ui

import kotlin.math.abs

class PlayerVerticalGestureTracker {
    private var session: Session? = null

    /** True once a sideways move has cancelled the stream, until onEnd. */
    val isCancelled: Boolean
        get() = session?.state == GestureState.CANCELLED

    fun onDown(
        startX: Float,
        startY: Float,
        playerWidth: Float,
        brightnessFraction: Float,
        volumeFraction: Float,
    ) {
        // With zero width, no session is created, so every later move returns null.
        if (playerWidth <= 0f) {
            session = null
            return
        }
        val target = playerGestureTargetForX(startX, playerWidth)
        session = Session(
            target = target,
            startX = startX,
            startY = startY,
            startFraction = when (target) {
                PlayerGestureTarget.BRIGHTNESS -> brightnessFraction
                PlayerGestureTarget.VOLUME -> volumeFraction
            }.coerceIn(0f, 1f),
        )
    }

    fun onMove(currentX: Float, currentY: Float, touchSlop: Float, playerHeight: Float): PlayerGestureUpdate? {
        val activeSession = session ?: return null
        if (activeSession.state == GestureState.CANCELLED) return null
        if (playerHeight <= 0f) return null

        val deltaX = currentX - activeSession.startX
        val deltaY = currentY - activeSession.startY

        if (activeSession.state == GestureState.PENDING) {
            // A negative slop counts as 0. With slop 8, dx 3 and dy 9 activate; dx 9 and dy 3
            // cancel; dx 3 and dy 5 stay pending.
            val activationThreshold = touchSlop.coerceAtLeast(0f)
            if (!(abs(deltaX) >= activationThreshold) && !(abs(deltaY) >= activationThreshold)) return null
            if (!isVerticalPlayerGesture(deltaX, deltaY, activationThreshold)) {
                activeSession.state = GestureState.CANCELLED
                return null
            }
            // Once ACTIVE, later moves skip these checks, so drifting sideways mid-drag does not
            // stop the gesture.
            activeSession.state = GestureState.ACTIVE
        }

        return PlayerGestureUpdate(
            target = activeSession.target,
            fraction = adjustedPlayerGestureFraction(
                startFraction = activeSession.startFraction,
                startY = activeSession.startY,
                currentY = currentY,
                playerHeight = playerHeight,
                minimumFraction = if (activeSession.target == PlayerGestureTarget.BRIGHTNESS) 0.01f else 0f,
            ),
        )
    }

    fun onEnd(): Boolean {
        // Reports whether the stream had become an active gesture before the session is dropped.
        val consumeTap = session?.state == GestureState.ACTIVE
        session = null
        return consumeTap
    }

    /**
     * Start values are fixed at onDown; only state changes as moves arrive.
     */
    private data class Session(
        val target: PlayerGestureTarget,
        val startX: Float,
        val startY: Float,
        val startFraction: Float,
        var state: GestureState = GestureState.PENDING,
    )

    private enum class GestureState {
        PENDING,
        ACTIVE,
        CANCELLED,
    }
}

/*
 * Pairs a gesture target with a fraction.
 */
package me.solnero.mobile.ui

internal data class PlayerGestureFeedback(
    val target: PlayerGestureTarget,
    val fraction: Float,
)

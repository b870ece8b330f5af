/*
 * Carries the target and clamped fraction from one move.
 */
package me.solnero.mobile.ui

data class PlayerGestureUpdate(
    val target: PlayerGestureTarget,
    val fraction: Float,
)

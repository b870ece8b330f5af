/*
 * Pure helpers used by the tracker. The left half of the player maps to brightness and the right
 * half to volume. A move counts as vertical only past the slop, and the new fraction comes from
 * the vertical drag distance.
 */
package me.solnero.mobile.ui

import kotlin.math.abs

fun playerGestureTargetForX(touchX: Float, playerWidth: Float): PlayerGestureTarget =
    if (touchX < playerWidth / 2f) PlayerGestureTarget.BRIGHTNESS else PlayerGestureTarget.VOLUME

fun isVerticalPlayerGesture(deltaX: Float, deltaY: Float, touchSlop: Float): Boolean =
    abs(deltaY) >= touchSlop && abs(deltaY) > abs(deltaX)

fun adjustedPlayerGestureFraction(
    startFraction: Float,
    startY: Float,
    currentY: Float,
    playerHeight: Float,
    minimumFraction: Float = 0f,
): Float {
    if (playerHeight <= 0f) return startFraction.coerceIn(minimumFraction, 1f)
    // Dragging up raises the value: start 0.4, dragged 150 px up on a 600 px player, gives 0.65.
    return (startFraction + (startY - currentY) / playerHeight).coerceIn(minimumFraction, 1f)
}

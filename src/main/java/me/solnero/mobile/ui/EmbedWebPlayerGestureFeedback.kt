/*
 * Forwards each gesture target and value to the callback the State holds when it is invoked, so
 * updated callbacks are used.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.State

internal class EmbedWebPlayerGestureFeedback(
    private val currentOnGestureFeedback: State<(PlayerGestureTarget, Float) -> Unit>
) : (PlayerGestureTarget, Float) -> Unit {
    override fun invoke(target: PlayerGestureTarget, value: Float) {
        currentOnGestureFeedback.value.invoke(target, value)
    }
}

/*
 * Sends navigation back to the home screen by writing "home" into shared state.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class GoHomeAction6(
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = "home"
    }
}

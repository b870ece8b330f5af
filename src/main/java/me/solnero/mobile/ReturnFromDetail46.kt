/*
 * Sends currentScreen back to whatever screen name detailReturnScreen holds when invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState

private class ReturnFromDetail46(
    private val detailReturnScreen: MutableState<String>,
    private val currentScreen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Read at call time, not construction, so later updates to detailReturnScreen apply.
        currentScreen.value = detailReturnScreen.value
    }
}

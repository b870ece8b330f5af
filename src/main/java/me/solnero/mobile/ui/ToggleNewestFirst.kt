/*
 * Handler that inverts the shared newestFirst flag each time it is called.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class ToggleNewestFirst(private val newestFirst: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        newestFirst.value = !newestFirst.value
    }
}

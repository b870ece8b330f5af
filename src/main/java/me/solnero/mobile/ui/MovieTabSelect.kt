/*
 * Switches to the movie tab and drops any selected ids, mirroring the general tab handler.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class MovieTabSelect(
    private val selectedKindState: MutableState<String>,
    private val selectedIdsState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectedKindState.value = "movie"
        selectedIdsState.value = emptySet()
    }
}

/*
 * Switches to the general tab and clears the selected ids, so a selection never carries across
 * tabs.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class GeneralTabSelect(
    private val selectedKindState: MutableState<String>,
    private val selectedIdsState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectedKindState.value = "general"
        selectedIdsState.value = emptySet()
    }
}

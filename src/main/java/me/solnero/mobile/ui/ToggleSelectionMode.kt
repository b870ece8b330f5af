/*
 * Flips selection mode on or off and empties the selected ids, so each entry or exit starts with
 * nothing selected.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class ToggleSelectionMode(
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        selectionModeState.value = !selectionModeState.value
        selectedIdsState.value = emptySet()
    }
}

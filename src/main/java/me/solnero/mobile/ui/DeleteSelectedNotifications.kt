/*
 * Deletes the selected notifications through the callback, then empties the selection and turns
 * selection mode off.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class DeleteSelectedNotifications(
    private val onDelete: (List<String>) -> Unit,
    private val selectedIdsState: MutableState<Set<String>>,
    private val selectionModeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The list copy is taken before the set is cleared below.
        onDelete(selectedIdsState.value.toList())
        selectedIdsState.value = emptySet()
        selectionModeState.value = false
    }
}

/*
 * Renders one selectable chip per key in a flow row and sends taps to the view model's key
 * selection.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import me.solnero.mobile.AzMoviesUiState
import me.solnero.mobile.AzMoviesViewModel

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.AzKeyChips(keys: List<String>, state: State<AzMoviesUiState>, viewModel: AzMoviesViewModel) {
    // Chips keep the list's order, and each is marked selected when its key equals the selected
    // key in state, so duplicate keys would all show as selected.
    keys.forEach { key ->
        // The "ALL" key is shown with the label "All"
        AzKeyChip(
            if (key == "ALL") "All" else key,
            state.value.selectedKey == key,
            { viewModel.selectKey(key) }
        )
    }
}

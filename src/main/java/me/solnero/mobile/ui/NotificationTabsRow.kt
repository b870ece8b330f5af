/*
 * Draws the movie and general notification tabs with per-kind counts. Clicking a tab sets the
 * caller-owned kind state and clears the selection.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.AccountPagesUiState

internal class NotificationTabsRow(
    private val state: AccountPagesUiState,
    private val selectedKindState: MutableState<String>,
    private val selectedIdsState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Any kind other than "movie", including "general" or an unknown value, selects the
            // general tab.
            val movieSelected = selectedKindState.value == "movie"
            // The two counts split the whole list: for example, kinds movie, movie, system give 2
            // and 1.
            NotificationTab(
                title = "Phim",
                count = state.notifications.count { it.kind == "movie" },
                selected = movieSelected,
                onClick = remember { MovieTabSelect(selectedKindState, selectedIdsState) },
                modifier = Modifier.weight(1f),
            )
            // Weights 1 and 1.35 give this tab 1.35/2.35, about 57%, of the width left after the
            // 8dp gap.
            NotificationTab(
                title = "Thông báo chung",
                count = state.notifications.count { it.kind != "movie" },
                selected = !movieSelected,
                onClick = remember { GeneralTabSelect(selectedKindState, selectedIdsState) },
                modifier = Modifier.weight(1.35f),
            )
        }
    }
}

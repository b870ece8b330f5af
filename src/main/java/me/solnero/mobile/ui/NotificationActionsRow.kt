/*
 * Draws the two buttons above the notification list: one toggles multi-select mode, and the other
 * calls the mark-all-read callback. The selection states are MutableState objects owned by the
 * caller, so toggling here also clears any ids picked elsewhere, and reading them here recomposes
 * the row when they change.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.DoneAll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.AccountPagesUiState

internal class NotificationActionsRow(
    private val state: AccountPagesUiState,
    private val onMarkAllRead: () -> Unit,
    private val selectionModeState: MutableState<Boolean>,
    private val selectedIdsState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reading the state inside the composable makes the row recompose when selection mode
            // flips, which swaps the label.
            val selectionMode = selectionModeState.value
            // remember with no keys builds the handler once, so it keeps the state objects passed
            // at first composition.
            NotificationAction(
                label = if (selectionMode) "Hủy chọn" else "Chọn nhiều",
                icon = Icons.Outlined.CheckCircle,
                onClick = remember { ToggleSelectionMode(selectionModeState, selectedIdsState) },
                modifier = Modifier.weight(1f),
            )
            // Only active while nothing is being changed and at least one notification is unread
            val hasUnread = !state.notificationsMutating &&
                state.notifications.any { !it.read }
            // The button stays clickable either way; hasUnread only sets its highlight.
            NotificationAction(
                label = "Đã xem hết",
                icon = Icons.Outlined.DoneAll,
                onClick = onMarkAllRead,
                modifier = Modifier.weight(1f),
                highlighted = hasUnread,
            )
        }
    }
}

/*
 * Builds the rows of a lazy notifications list from an account UI state: a tabs header, a toolbar,
 * an optional bulk-delete action, an error notice, then a loading, empty or item section.
 * NotificationsLazyListContent is applied to a LazyListScope. It shares its MutableState holders
 * for kind, selected ids and selection mode with the header and toolbar, and reads them itself
 * when deciding what to emit and how a tap behaves. The two extension composables at the end turn
 * the tabs row and actions row into LazyItemScope items.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.data.AppNotification
import me.solnero.mobile.notificationSitePath

/**
 * Implements the function type, so an instance can be invoked with a LazyListScope. Each call
 * reads the current MutableState values, so the emitted items match the state at that moment.
 */
private class NotificationsLazyListContent(
    private val state: AccountPagesUiState,
    private val visibleItems: List<AppNotification>,
    private val selectedKind: MutableState<String>,
    private val selectedIds: MutableState<Set<String>>,
    private val onMarkAllRead: () -> Unit,
    private val selectionMode: MutableState<Boolean>,
    private val onDelete: (List<String>) -> Unit,
    private val onMarkRead: (String) -> Unit,
    private val onOpenLink: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            NotificationsHeader(
                state = state,
                selectedKind = selectedKind,
                selectedIds = selectedIds,
            )
        }
        listScope.item {
            NotificationsToolbar(
                state = state,
                onMarkAllRead = onMarkAllRead,
                selectionMode = selectionMode,
                selectedIds = selectedIds,
            )
        }
        // Shown only in selection mode with at least one id selected, and disabled while
        // notificationsMutating. Clicking copies the selection to a list before clearing it, so
        // onDelete still gets the ids. It then leaves selection mode.
        if (selectionMode.value && selectedIds.value.isNotEmpty()) {
            listScope.item {
                NotificationAction(
                    label = "Xóa " + selectedIds.value.size + " thông báo",
                    icon = Icons.Outlined.DeleteOutline,
                    enabled = !state.notificationsMutating,
                    onClick = {
                        onDelete(selectedIds.value.toList())
                        selectedIds.value = emptySet()
                        selectionMode.value = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    danger = true,
                )
            }
        }
        // The error notice sits above whichever branch below is chosen, so the cached rows stay
        // visible under it.
        state.notificationsError?.let { message ->
            listScope.item { AccountFeedback(message = message, error = true) }
        }
        when {
            // This tests the full notifications list, not visibleItems. It shows the spinner only
            // on a first load. Later loads keep showing existing rows, or the empty state if the
            // current tab has none.
            state.notificationsLoading && state.notifications.isEmpty() -> {
                listScope.item { AccountLoadingState() }
            }
            visibleItems.isEmpty() -> {
                listScope.item { AccountEmptyState("Chưa có dữ liệu trong mục này.") }
            }
            else -> {
                // Rows are keyed by id, so ids must be unique within visibleItems; Compose rejects
                // duplicate keys.
                listScope.items(
                    items = visibleItems,
                    key = { it.id },
                ) { item ->
                    val localPath = notificationSitePath(item.link)
                    NotificationRow(
                        item = item,
                        selected = item.id in selectedIds.value,
                        onClick = {
                            when {
                                // In selection mode a tap toggles the row's membership in the selection
                                selectionMode.value -> selectedIds.value =
                                    if (item.id in selectedIds.value) {
                                        // Each tap assigns a new set, which notifies readers of
                                        // the state. For example, with selection {a,b}, tapping b
                                        // gives {a} and tapping c gives {a,b,c}.
                                        selectedIds.value - item.id
                                    } else {
                                        selectedIds.value + item.id
                                    }
                                else -> {
                                    // Only unread items trigger onMarkRead. A single tap can both
                                    // mark an item read and open its link.
                                    if (!item.read) {
                                        onMarkRead(item.id)
                                    }
                                    if (localPath != null) {
                                        onOpenLink(localPath)
                                    }
                                }
                            }
                        },
                        selectionMode = selectionMode.value,
                        hasLink = localPath != null,
                    )
                }
            }
        }
    }
}

/** The tabs row of the notifications list. */
@Composable
internal fun LazyItemScope.NotificationsHeader(state: AccountPagesUiState, selectedKind: MutableState<String>, selectedIds: MutableState<Set<String>>) =
    NotificationTabsRow(state, selectedKind, selectedIds)(this)

/** The selection and mark-all-read actions of the notifications list. */
@Composable
internal fun LazyItemScope.NotificationsToolbar(
    state: AccountPagesUiState,
    onMarkAllRead: () -> Unit,
    selectionMode: MutableState<Boolean>,
    selectedIds: MutableState<Set<String>>,
) = NotificationActionsRow(state, onMarkAllRead, selectionMode, selectedIds)(this)

/*
 * Renders the notifications page as a Compose screen: two tabs filter the list by kind, a row of
 * actions marks all as read, enters selection mode, deletes the selected ids or selects the
 * visible tab's ids, and each row either opens its link or toggles its own selection. Loading,
 * marking read, deleting and opening links are all delegated to callbacks, so the notification
 * list arrives only through state.notifications. Tab choice, selection mode and selected ids live
 * only in this composable, and the helper composables below just draw what they are given and
 * report clicks back.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.data.AppNotification
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

@Composable
fun SolneRoNotificationsScreen(
    accessToken: String,
    state: AccountPagesUiState,
    onLoad: () -> Unit,
    onMarkRead: (String) -> Unit,
    onMarkAllRead: () -> Unit,
    onDelete: (List<String>) -> Unit,
    onOpenLink: (String?) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on accessToken, so onLoad runs when the screen first enters composition and again
    // whenever the token changes, but not on every recomposition.
    LaunchedEffect(accessToken) { onLoad() }
    // These three values are remembered, so they survive recomposition but start over when the
    // screen leaves and re-enters composition; the filter always starts on the "movie" tab.
    var kindFilter by remember { mutableStateOf("movie") }
    var selectionMode by remember { mutableStateOf(false) }
    var selectedIds by remember { mutableStateOf(emptySet<String>()) }
    // Recomputed on every recomposition from the full list; the tab badges count the full list, so
    // the two counts add up only to the notifications whose kind is "movie" or "general".
    val visible = state.notifications.filter { it.kind == kindFilter }

    // Adding the navigation-bar inset to bottomNavigationContentPadding lets the last row scroll
    // clear of the system bar.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Column(Modifier.fillMaxSize().background(background)) {
        AccountPageHeader("Thông báo", "Quản lý thông báo phim và cộng đồng của bạn", onBack)
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 14.dp,
                top = 7.dp,
                end = 14.dp,
                bottom = bottomInset + bottomNavigationContentPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            // Tabs and actions are the first lazy item, so they scroll away with the rows instead
            // of staying pinned.
            item {
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    NotificationTab(
                        "Phim",
                        state.notifications.count { it.kind == "movie" },
                        kindFilter == "movie",
                        { kindFilter = "movie" },
                        Modifier.weight(1f),
                    )
                    NotificationTab(
                        "Cộng đồng",
                        state.notifications.count { it.kind == "general" },
                        kindFilter == "general",
                        { kindFilter = "general" },
                        Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(8.dp))
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    NotificationAction("Đánh dấu đã đọc", Icons.Outlined.CheckCircle, onClick = onMarkAllRead, modifier = Modifier.weight(1f))
                    // Both entering and leaving selection mode reset selectedIds, so a new
                    // selection never carries over ids picked in an earlier one.
                    NotificationAction(if (selectionMode) "Xong" else "Chọn", Icons.Outlined.CheckCircle, onClick = { selectionMode = !selectionMode; selectedIds = emptySet() }, modifier = Modifier.weight(1f))
                    // The click is disabled until rows are selected, and a delete ends the
                    // selection.
                    NotificationAction("Xoá", Icons.Outlined.Close, onClick = { onDelete(selectedIds.toList()); selectionMode = false; selectedIds = emptySet() }, modifier = Modifier.weight(1f), danger = true, enabled = selectedIds.isNotEmpty())
                    // Replaces the set with the ids of the current tab only; notifications whose
                    // id is null are skipped by mapNotNull, and this action is dimmed and
                    // unclickable outside selection mode.
                    NotificationAction("Chọn tất cả", Icons.Outlined.CheckCircle, onClick = { selectedIds = visible.mapNotNull { it.id }.toSet() }, modifier = Modifier.weight(1f), enabled = selectionMode)
                }
                Spacer(Modifier.height(8.dp))
            }
            // When the current tab has nothing, a single centred placeholder is added instead of
            // rows.
            if (visible.isEmpty()) {
                item {
                    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Surface(Modifier.size(56.dp), shape = CircleShape, color = primary.copy(alpha = 0.16f)) {
                            Box(contentAlignment = Alignment.Center) { Icon(Icons.Outlined.Notifications, null, tint = primary) }
                        }
                        Spacer(Modifier.height(12.dp))
                        Text("Hiện chưa có thông báo", color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
                // Leaves the LazyColumn builder early so no row items are added after the
                // placeholder.
                return@LazyColumn
            }
            // Each row's key is its id, and requireNotNull throws IllegalArgumentException if a
            // visible notification has a null id, so every listed notification must carry one.
            items(visible, { requireNotNull(it.id) }) { item ->
                NotificationRow(item, item.id in selectedIds, selectionMode, !item.link.isNullOrBlank()) {
                    // In selection mode a tap only changes the selection; outside it, a tap marks
                    // the row read and opens its link.
                    if (selectionMode) {
                        // Toggles membership: with selectedIds {a, b}, tapping b gives {a}, and
                        // tapping c gives {a, b, c}.
                        selectedIds = if (item.id in selectedIds) selectedIds - requireNotNull(item.id) else selectedIds + requireNotNull(item.id)
                    } else {
                        // onMarkRead is called only for unread rows, and onOpenLink is still
                        // called with the link even when it is null or blank.
                        if (!item.read) onMarkRead(requireNotNull(item.id))
                        onOpenLink(item.link)
                    }
                }
            }
        }
    }
}

/**
 * Draws one filter tab with a count badge; selected swaps the fill, border, title and badge to
 * primary-based colours.
 */
@Composable
internal fun NotificationTab(title: String, count: Int, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Surface(
        modifier.height(45.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) primary.copy(alpha = 0.14f) else accountCard,
        border = BorderStroke(1.dp, if (selected) primary.copy(alpha = 0.65f) else border),
    ) {
        Row(Modifier.padding(horizontal = 12.dp), Arrangement.Center, Alignment.CenterVertically) {
            Text(title, color = if (selected) primary else textSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The badge inverts when selected: primary fill with background-coloured digits,
            // otherwise the input colour with muted digits.
            Surface(Modifier.padding(start = 6.dp), shape = CircleShape, color = if (selected) primary else accountInput) {
                Text(count.toString(), modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp), color = if (selected) background else textMuted, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}

/**
 * Draws one action button; danger wins over highlighted for both the colours and the tint, so
 * danger = true, highlighted = true still gives accountRed.
 */
@Composable
internal fun NotificationAction(label: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier, danger: Boolean = false, enabled: Boolean = true, highlighted: Boolean = false) {
    // With enabled false the clickable ignores taps, and the icon and label drop to 35% alpha,
    // which is the only visible sign of the disabled state.
    Surface(modifier.height(42.dp).clickable(enabled = enabled, onClick = onClick), shape = RoundedCornerShape(11.dp), color = if (danger) accountRed.copy(alpha = 0.10f) else accountCard, border = BorderStroke(1.dp, if (danger) accountRed.copy(alpha = 0.25f) else border)) {
        val tint = if (danger) accountRed else if (highlighted) primary else textSoft
        Row(Modifier.padding(horizontal = 10.dp), Arrangement.Center, Alignment.CenterVertically) {
            Icon(icon, null, Modifier.size(18.dp), tint = tint.copy(alpha = if (enabled) 1f else 0.35f))
            Spacer(Modifier.size(6.dp))
            Text(label, color = tint.copy(alpha = if (enabled) 1f else 0.35f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one notification card; hasLink is worked out by the caller, and all taps go to the single
 * onClick.
 */
@Composable
internal fun NotificationRow(item: AppNotification, selected: Boolean, selectionMode: Boolean, hasLink: Boolean, onClick: () -> Unit) {
    Surface(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(15.dp),
        color = if (selected) primary.copy(alpha = 0.12f) else if (!item.read) Color(0xFF242735) else accountCard,
        border = BorderStroke(1.dp, if (selected) primary.copy(alpha = 0.65f) else if (!item.read) primary.copy(alpha = 0.18f) else border),
    ) {
        Row(Modifier.padding(14.dp), Arrangement.Start, Alignment.Top) {
            // Only kind "movie" uses primary for the icon tile and icon; every other kind gets a
            // fixed second colour.
            Surface(Modifier.size(42.dp), shape = RoundedCornerShape(13.dp), color = if (item.kind == "movie") primary.copy(alpha = 0.13f) else Color(0xFF7396FF).copy(alpha = 0.13f)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Outlined.Notifications, null, tint = if (item.kind == "movie") primary else Color(0xFF7396FF))
                }
            }
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The title stays on one line, with ellipsis, and is bolder while unread; the
                    // red dot beside it also appears only for unread items.
                    Text(item.title, Modifier.weight(1f), color = Color.White, fontSize = 13.sp, fontWeight = if (item.read) FontWeight.SemiBold else FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (!item.read) Box(Modifier.padding(start = 8.dp).size(8.dp).background(accountRed, CircleShape))
                }
                // The body is cut to three lines with an ellipsis.
                Text(item.body, Modifier.padding(top = 5.dp), color = textSoft, fontSize = 11.sp, lineHeight = 16.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                // createdAt is shown via formatAccountDate, so a value starting "YYYY-MM-DD" shows
                // as "DD/MM/YYYY", and a value not in that form is shown as is.
                Text(formatAccountDate(item.createdAt), Modifier.padding(top = 8.dp), color = textMuted, fontSize = 9.sp)
            }
            // The selection check icon replaces the link chevron while selecting, so a row never
            // shows both.
            if (selectionMode) Icon(Icons.Outlined.CheckCircle, null, Modifier.padding(start = 8.dp).size(21.dp), tint = if (selected) primary else textMuted)
            else if (hasLink) Icon(Icons.Outlined.ChevronRight, null, Modifier.align(Alignment.CenterVertically).padding(start = 8.dp).size(20.dp), tint = textMuted)
        }
    }
}

// Turns a leading "yyyy-MM-dd" into "dd/MM/yyyy"; anything else is returned unchanged.
internal fun formatAccountDate(value: String): String = value.take(10).split("-").takeIf { it.size == 3 }?.let { "${it[2]}/${it[1]}/${it[0]}" } ?: value

/*
 * Renders the account screen where a signed-in user submits movie requests and follows each
 * request's status, admin note and message thread. The entry composable triggers a load, owns the
 * three form fields, and hands each submit or reply to caller callbacks. Data flows one way: the
 * caller's AccountPagesUiState supplies the request list and the busy flags, and cards report
 * replies back through request ids. A private mapper turns each raw status string into a label and
 * colour for the card's badge and icon.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material.icons.outlined.Movie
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.data.MovieRequestItem
import me.solnero.mobile.data.MovieRequestMessage
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/**
 * Stateless about requests: loading, creating and replying are delegated to the callbacks, and
 * only the unsent form text lives here.
 */
@Composable
fun SolneRoMovieRequestsScreen(
    accessToken: String,
    state: AccountPagesUiState,
    onLoad: () -> Unit,
    onCreate: (String, String, String) -> Unit,
    onReply: (String, String) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on the token, so onLoad runs on first composition and again whenever the token
    // changes, not on every recomposition.
    LaunchedEffect(accessToken) { onLoad() }
    var movieName by remember { mutableStateOf("") }
    var referenceUrl by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // The form is cleared only when the success message equals this exact string. Because the
    // effect is keyed on the message, a repeat of the same string with no change in between does
    // not clear it again.
    LaunchedEffect(state.successMessage) {
        if (state.successMessage == "Đã gửi yêu cầu phim.") {
            movieName = ""
            referenceUrl = ""
            description = ""
        }
    }
    // The list's bottom padding adds the system navigation bar inset to
    // BottomNavigationContentPadding, so the last card can scroll clear of both.
    val navigationBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(Modifier.fillMaxSize().background(background)) {
        AccountPageHeader(
            title = "Yêu cầu phim",
            subtitle = "Gửi tên phim bạn muốn xem trên Đảo Phim",
            onBack = onBack,
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 8.dp, bottom = navigationBottom + BottomNavigationContentPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The badge count is the size of the loaded list, so it shows 0 until onLoad fills
            // state.movieRequests.
            item { MovieRequestHero(total = state.movieRequests.size) }
            item {
                AccountSectionCard {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        AccountTextField(movieName, { movieName = it }, "Tên phim")
                        AccountTextField(referenceUrl, { referenceUrl = it }, "Link tham khảo")
                        AccountTextField(description, { description = it }, "Ghi chú thêm", singleLine = false, minLines = 3)
                        // Only the movie name gates submission. The link and note may stay empty
                        // and are still passed to onCreate as empty strings.
                        AccountPrimaryButton(
                            text = "Gửi yêu cầu phim",
                            onClick = { onCreate(movieName, referenceUrl, description) },
                            enabled = movieName.isNotBlank(),
                            loading = state.requestSubmitting,
                        )
                    }
                }
            }
            // Cards are keyed by request id, so ids must be unique within the list. The key also
            // keeps each card's remembered reply state attached to its request when the list
            // reorders.
            items(state.movieRequests, key = { it.id }) { request ->
                MovieRequestCard(
                    item = request,
                    replying = state.replyingRequestId == request.id,
                    onReply = { body -> onReply(request.id, body) },
                )
            }
        }
    }
}

/**
 * Shows a gradient banner with fixed copy and a corner badge holding the request count.
 */
@Composable
internal fun MovieRequestHero(total: Int) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.Transparent,
        border = BorderStroke(1.dp, primary.copy(alpha = 0.22f)),
    ) {
        Box(
            modifier = Modifier
                .background(Brush.linearGradient(listOf(Color(0xFF312918), Color(0xFF20222D))))
                .padding(18.dp),
        ) {
            // The text column takes 76% of the width, leaving the right side of the Box free for
            // the count badge aligned TopEnd.
            Column(Modifier.fillMaxWidth(0.76f)) {
                Text("SOLNERO REQUESTS", color = primary, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 1.2.sp)
                Text("Bạn muốn xem phim gì?", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, lineHeight = 24.sp, modifier = Modifier.padding(top = 7.dp))
                Text("Gửi yêu cầu, theo dõi trạng thái và trao đổi trực tiếp với quản trị viên.", color = textSoft, fontSize = 11.sp, lineHeight = 16.sp, modifier = Modifier.padding(top = 7.dp))
            }
            Surface(modifier = Modifier.align(Alignment.TopEnd), shape = RoundedCornerShape(12.dp), color = primary) {
                Text(total.toString(), color = Color(0xFF061012), fontSize = 13.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp))
            }
        }
    }
}

/**
 * Draws one request: a header with icon, name, date and status badge, then optional details, the
 * message thread and a reply control.
 */
@Composable
private fun MovieRequestCard(
    item: MovieRequestItem,
    replying: Boolean,
    onReply: (String) -> Unit,
) {
    // Both the open flag and the draft are keyed on item.id. A card recycled for a different
    // request starts closed with an empty draft.
    var replyOpen by remember(item.id) { mutableStateOf(false) }
    var reply by remember(item.id) { mutableStateOf("") }
    // The same style drives the icon tint, the icon background at 12% alpha and the badge at 13%
    // and 28% alpha.
    val status = requestStatus(item.status)
    AccountSectionCard {
        Column(Modifier.padding(15.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(modifier = Modifier.size(39.dp), shape = RoundedCornerShape(12.dp), color = status.color.copy(alpha = 0.12f)) {
                    Icon(imageVector = Icons.Outlined.Movie, contentDescription = null, tint = status.color, modifier = Modifier.padding(10.dp))
                }
                Column(Modifier.weight(1f).padding(start = 11.dp)) {
                    Text(item.movieName, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text("Gửi ngày ${formatAccountDate(item.createdAt)}", color = textMuted, fontSize = 9.sp, modifier = Modifier.padding(top = 3.dp))
                }
                Surface(shape = RoundedCornerShape(8.dp), color = status.color.copy(alpha = 0.13f), border = BorderStroke(1.dp, status.color.copy(alpha = 0.28f))) {
                    Text(status.label, color = status.color, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
                }
            }
            // takeIf(String::isNotBlank) makes null, empty and whitespace-only descriptions all
            // skip the block. The link and admin note below use the same rule.
            item.description?.takeIf(String::isNotBlank)?.let {
                Text(it, color = textSoft, fontSize = 11.sp, lineHeight = 16.sp, modifier = Modifier.padding(top = 12.dp))
            }
            item.referenceUrl?.takeIf(String::isNotBlank)?.let {
                Row(modifier = Modifier.padding(top = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Link, null, tint = primary, modifier = Modifier.size(15.dp))
                    Text(it, color = primary, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(start = 5.dp))
                }
            }
            item.adminNote?.takeIf(String::isNotBlank)?.let { note ->
                Surface(modifier = Modifier.fillMaxWidth().padding(top = 12.dp), shape = RoundedCornerShape(10.dp), color = primary.copy(alpha = 0.08f), border = BorderStroke(1.dp, primary.copy(alpha = 0.18f))) {
                    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.Top) {
                        Icon(Icons.Outlined.CheckCircle, null, tint = primary, modifier = Modifier.size(16.dp))
                        Column(Modifier.padding(start = 7.dp)) {
                            Text("Quản trị viên", color = primary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(note, color = Color.White, fontSize = 10.sp, lineHeight = 14.sp, modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                }
            }
            // The thread renders in list order with no sorting, so message order is whatever the
            // data layer supplies.
            if (item.messages.isNotEmpty()) {
                Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    item.messages.forEach { message -> RequestMessageBubble(message) }
                }
            }
            // Only the exact status "closed" hides the reply controls. Every other status,
            // including unknown ones, still allows replies.
            if (item.status != "closed") {
                if (replyOpen) {
                    Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AccountTextField(reply, { reply = it }, "Nhập phản hồi", singleLine = false, minLines = 2)
                        // The editor collapses right after onReply is called, without waiting for
                        // the send to finish. The loading flag comes from the parent's
                        // replyingRequestId match rather than from this card.
                        AccountPrimaryButton("Gửi phản hồi", { onReply(reply); replyOpen = false }, enabled = reply.isNotBlank(), loading = replying)
                    }
                } else {
                    // The collapsed state is a full-width 38dp tappable row that only flips
                    // replyOpen, with no network call.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(38.dp).clickable { replyOpen = true },
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Outlined.ChatBubbleOutline, null, tint = primary, modifier = Modifier.size(17.dp))
                        Text("Phản hồi yêu cầu", color = primary, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 7.dp))
                    }
                }
            }
        }
    }
}

/**
 * Aligns and labels a message by sender. Admin messages sit at the start with the primary tint,
 * and all others sit at the end as the user's own.
 */
@Composable
private fun RequestMessageBubble(message: MovieRequestMessage) {
    // The comparison is exact and case-sensitive. A senderRole of "Admin" or "user" both render as
    // the user's bubble on the right.
    val admin = message.senderRole == "admin"
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (admin) Arrangement.Start else Arrangement.End) {
        // Bubbles take 86% of the row, so the alignment in the enclosing Row shows as a visible
        // left or right offset.
        Surface(modifier = Modifier.fillMaxWidth(0.86f), shape = RoundedCornerShape(10.dp), color = if (admin) primary.copy(alpha = 0.10f) else accountInput, border = BorderStroke(1.dp, if (admin) primary.copy(alpha = 0.18f) else border)) {
            Column(Modifier.padding(9.dp)) {
                Text(if (admin) "Quản trị viên" else "Bạn", color = if (admin) primary else textMuted, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                Text(message.body, color = textSoft, fontSize = 10.sp, lineHeight = 14.sp, modifier = Modifier.padding(top = 3.dp))
            }
        }
    }
}

/**
 * Maps the server status to a display label and colour. Any string not listed, including an empty
 * one, falls to the else branch and shows the default received label.
 */
private fun requestStatus(status: String): RequestStatusStyle = when (status) {
    "closed" -> RequestStatusStyle("Đã đóng", textMuted)
    "rejected" -> RequestStatusStyle("Từ chối", accountRed)
    "done" -> RequestStatusStyle("Đã cập nhật", primary)
    "reviewing" -> RequestStatusStyle("Đang kiểm tra", Color(0xFF66A6FF))
    "approved" -> RequestStatusStyle("Đã duyệt", accountGreen)
    else -> RequestStatusStyle("Đã nhận", Color(0xFFFFBD59))
}

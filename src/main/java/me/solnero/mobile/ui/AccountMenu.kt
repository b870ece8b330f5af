/*
 * Shows an account menu as a full-screen dialog: a dimmed backdrop holds a rounded panel with a
 * user header, a fixed list of page links and a logout action. SolneRoAccountMenu works out a
 * display name once per user and hands it to AccountHeader, which draws UserAvatar beside it, then
 * draws one AccountMenuRow per entry of accountMenuItems. Each action calls onDismiss first and
 * then its own callback, onOpenPage with the entry's path or onLogout. UserAvatar is public for
 * reuse elsewhere and shows either a cropped network image or an initial letter.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import me.solnero.mobile.data.AuthUser

private val AccountPanel = Color(0xF22E3238)
private val AccountText = Color(0xFFD5D7DB)
private val AccountMuted = Color(0xFF9A9DA4)
private val AccountYellow = Color(0xFFFFD45A)

/**
 * List order is the on-screen order, and each path is passed unchanged to onOpenPage when its row
 * is tapped.
 */
private val accountMenuItems = listOf(
    AccountMenuItem("Yêu thích", Icons.Outlined.FavoriteBorder, "/tai-khoan/yeu-thich"),
    AccountMenuItem("Lịch sử xem", Icons.Outlined.History, "/lich-su"),
    AccountMenuItem("Lấy mã TV", Icons.Outlined.Tv, "/tai-khoan/lay-ma-tv"),
    AccountMenuItem("Cài đặt tiện ích", Icons.Outlined.Settings, "/tai-khoan/cai-dat-tien-ich"),
    AccountMenuItem("Yêu cầu phim", Icons.Outlined.Inbox, "/tai-khoan/yeu-cau-phim"),
    AccountMenuItem("Thông báo", Icons.Outlined.Notifications, "/tai-khoan/thong-bao"),
    AccountMenuItem("Tài khoản", Icons.Outlined.Person, "/tai-khoan/thong-tin-ca-nhan"),
)

@Composable
fun SolneRoAccountMenu(
    user: AuthUser,
    onDismiss: () -> Unit,
    onOpenPage: (String) -> Unit,
    onLogout: () -> Unit,
) {
    val displayName = remember(user) {
        user.displayName?.trim().orEmpty()
            .ifBlank { user.username.trim() }
            .ifBlank { user.email.substringBefore('@') }
            .ifBlank { "Tài khoản" }
    }

    // With usePlatformDefaultWidth off, the content can span the whole window so the backdrop Box
    // below covers the screen; back press also routes to onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
        ),
    ) {
        // The status bar inset is read inside the dialog window so the panel's top margin starts
        // 8dp below the status bar.
        val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        // background and clickable come before padding, so the whole screen, padding included, is
        // dimmed and dismisses on tap. CenterEnd places the panel at the end edge, centred
        // vertically.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.66f))
                .clickable(onClick = onDismiss)
                .padding(start = 8.dp, top = statusBarTop + 8.dp, end = 8.dp, bottom = 8.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // fillMaxWidth(0.92f) is measured against the backdrop's width after its 8dp side
            // padding.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .widthIn(max = 390.dp)
                    // Swallows taps so they don't reach the dismissing backdrop.
                    .clickable(onClick = {}),
                shape = RoundedCornerShape(18.dp),
                color = AccountPanel,
                tonalElevation = 0.dp,
                shadowElevation = 28.dp,
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.05f)),
            ) {
                Column {
                    AccountHeader(user = user, displayName = displayName)
                    // A row tap closes the dialog before asking for navigation, so the menu is not
                    // left open over the new page.
                    accountMenuItems.forEach { item ->
                        AccountMenuRow(
                            item = item,
                            onClick = {
                                onDismiss()
                                onOpenPage(item.path)
                            },
                        )
                    }
                    HorizontalDivider(color = Color.White.copy(alpha = 0.08f))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Same order as the menu rows: dismiss first, then log out.
                                onDismiss()
                                onLogout()
                            }
                            .padding(vertical = 22.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = "Đăng xuất",
                            color = Color(0xFFFF6B70),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun AccountHeader(user: AuthUser, displayName: String) {
    // Fixed avatar, then a 14dp gap, then the text column taking the rest of the width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 22.dp, vertical = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UserAvatar(user = user, displayName = displayName, size = 54.dp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column only the space left after the avatar, so a long name is
        // clipped here instead of widening the header.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Inside the name row, weight(1f) leaves room for the symbol on the right, and a
                // long name ends in an ellipsis on one line.
                Text(
                    text = displayName,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text("∞", color = AccountYellow, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }
            Text(
                text = "Đang hoạt động",
                modifier = Modifier.padding(top = 3.dp),
                color = AccountMuted,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun AccountMenuRow(item: AccountMenuItem, onClick: () -> Unit) {
    // clickable sits before the horizontal padding, so the tap area and ripple span the full
    // 55dp-high row width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(55.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description because the label text beside it already names the entry.
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = AccountMuted)
        Spacer(Modifier.width(18.dp))
        Text(
            text = item.label,
            modifier = Modifier.weight(1f),
            color = AccountText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(23.dp),
            tint = AccountMuted.copy(alpha = 0.72f),
        )
    }
}

@Composable
fun UserAvatar(
    user: AuthUser,
    displayName: String,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // Resolved on every recomposition; a null result selects the letter fallback below.
    val avatarUrl = user.avatar.resolveAvatarUrl()
    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = Color(0xFF454A52),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)),
    ) {
        // A non-null URL is loaded and cropped to fill the circle; the clip keeps the image inside
        // the round shape.
        if (avatarUrl != null) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = "Ảnh đại diện của $displayName",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Initial letter as a fallback when there is no avatar.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // take(1) of an empty name is "", which ifBlank swaps for the fixed letter. The
                // font scales with the avatar: size 54dp gives 54 × 0.38 = 20.52sp.
                Text(
                    text = displayName.take(1).uppercase().ifBlank { "Đ" },
                    color = Color.White,
                    fontSize = (size.value * 0.38f).sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}

@Composable
private fun String?.resolveAvatarUrl(): String? = runtimeMediaUrl(this)

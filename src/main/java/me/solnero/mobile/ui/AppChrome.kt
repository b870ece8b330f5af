/*
 * Provides the Compose app chrome: a top bar over the content, a side drawer with route links and
 * a sign-in button, and a floating bottom navigation bar. All three read system window insets so
 * their content clears the status or navigation bar while their backgrounds extend behind it. The
 * drawer and bottom bar turn every tap into a route string passed to onOpenPage, while the top bar
 * calls one separate lambda per button. The bottom bar picks its selected item by exact string
 * match against selectedPath, and it shows the user's avatar on the account item when a user is
 * given.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.R
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

@Composable
fun SolneRoTopBar(
    onSettings: () -> Unit,
    onDownloads: () -> Unit,
    onHistory: () -> Unit,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
    scrolled: Boolean = false
) {
    // Height of the status bar. It is added to the top padding below, so the logo and buttons sit
    // under the status bar.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Background is applied before padding, so it also paints behind the status bar area. When
    // scrolled, both gradient stops are the same near-opaque theme colour, which gives a flat
    // fill. Otherwise black at 72% fades to transparent.
    Row(
        modifier = modifier.fillMaxWidth()
            .background(
                if (scrolled) Brush.verticalGradient(
                    listOf(background.copy(alpha = .97f), background.copy(alpha = .97f))
                ) else Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = .72f), Color.Transparent)
                )
            )
            .padding(start = 8.dp, top = statusTop + 4.dp, end = 8.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painterResource(R.drawable.solnero_logo),
            "Đảo Phim",
            Modifier
                .padding(start = 10.dp)
                .width(128.dp)
                .height(34.dp),
            contentScale = ContentScale.Fit
        )
        // Takes all spare width, which pushes the four buttons to the end of the row after the
        // logo.
        Spacer(Modifier.weight(1f))
        // Buttons run left to right as settings, downloads, history, search, and each one calls
        // only its own callback.
        ChromeIconButton(onSettings) { Icon(Icons.Default.Settings, "Cài đặt", tint = textSoft) }
        ChromeIconButton(onDownloads) { Icon(Icons.Default.Download, "Download", tint = textSoft) }
        ChromeIconButton(onHistory) { Icon(Icons.Default.History, "Lịch sử", tint = textSoft) }
        ChromeIconButton(onSearch) { Icon(Icons.Default.Search, "Tìm kiếm", tint = textSoft) }
    }
}

/**
 * Gives every top-bar button the same fixed 40dp circular slot on a transparent surface, so the
 * row spacing does not depend on the icon.
 */
@Composable
private fun ChromeIconButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    Surface(Modifier.size(40.dp), CircleShape, Color.Transparent) {
        IconButton(onClick, content = content)
    }
}

@Composable
fun SolneRoDrawer(onClose: () -> Unit, onOpenPage: (String) -> Unit) {
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // The drawer is 310dp wide and fills the height. The status-bar padding comes after the
    // background, so the colour reaches the top edge of the screen.
    Column(Modifier.fillMaxHeight().width(310.dp).background(background).padding(top = statusTop)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painterResource(R.drawable.solnero_logo),
                "Đảo Phim",
                Modifier.width(158.dp).height(40.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.weight(1f))
            IconButton(onClose) { Icon(Icons.Default.Close, "Đóng", tint = textSoft) }
        }
        HorizontalDivider(color = border)
        // Each Triple is a label, an icon and the route path that is handed unchanged to
        // onOpenPage.
        DrawerGroup("ĐIỀU HƯỚNG", listOf(
            Triple("Trang chủ", Icons.Default.Home, "/"),
            Triple("Tìm kiếm", Icons.Default.Search, "/tim-kiem"),
            Triple("Thư viện", Icons.Default.VideoLibrary, "/thu-vien"),
            Triple("Tài khoản", Icons.Default.Person, "/tai-khoan")
        ), onOpenPage)
        DrawerGroup("KHÁM PHÁ NHANH", listOf(
            Triple("Phim bộ", Icons.Default.Movie, "/danh-sach/phim-bo"),
            Triple("Hành động", Icons.Default.PlayCircle, "/the-loai/hanh-dong"),
            Triple("Hoạt hình", Icons.Outlined.Explore, "/the-loai/hoat-hinh")
        ), onOpenPage)
        // Weighted spacer that pushes the sign-in button to the bottom of the drawer column.
        Spacer(Modifier.weight(1f))
        // The outer 18dp padding acts as a margin. The clip comes before the background and
        // clickable so the fill and the ripple both get rounded corners. The button always opens
        // "/dang-nhap", because the drawer takes no user to check.
        Row(
            Modifier.padding(18.dp).clip(RoundedCornerShape(12.dp)).background(primary)
                .clickable { onOpenPage("/dang-nhap") }
                .padding(horizontal = 18.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Null description because the text beside it already labels the button.
            Icon(Icons.AutoMirrored.Filled.Login, null, tint = Color.Black)
            Spacer(Modifier.width(8.dp))
            Text("Đăng nhập", color = Color.Black, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Emits the heading and then the rows straight into the caller's Column, with no container of its
 * own. The caller therefore controls the vertical layout.
 */
@Composable
private fun DrawerGroup(
    title: String,
    items: List<Triple<String, ImageVector, String>>,
    onOpenPage: (String) -> Unit
) {
    Text(title, Modifier.padding(start = 20.dp, top = 24.dp, bottom = 10.dp), color = textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
    // Destructures each Triple in its declared order. Swapping label and path in the caller's list
    // would show the route as text.
    items.forEach { (label, icon, path) ->
        Row(
            Modifier.fillMaxWidth().clickable { onOpenPage(path) }
                .padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, null, Modifier.size(21.dp), tint = primary)
            Spacer(Modifier.width(14.dp))
            Text(label, color = Color.White, fontWeight = FontWeight.SemiBold)
        }
    }
}
@Composable
fun FloatingBottomNavigation(
    onOpenPage: (String) -> Unit,
    user: AuthUser? = null,
    selectedPath: String = "/",
    modifier: Modifier = Modifier
) {
    // Height of the system navigation bar. It is used to grow the bar and to lift it above the
    // gesture or button area.
    val navigationBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Five items. Each one is selected only when selectedPath equals its path exactly, so
    // "/tim-kiem/x" leaves every item unselected. With the default "/", Home is selected. The
    // centre action uses the same icon for both states.
    val items = listOf(
        BottomItem("Trang chủ", Icons.Filled.Home, Icons.Outlined.Home, "/", selectedPath == "/"),
        BottomItem("Khám phá", Icons.Filled.Search, Icons.Outlined.Search, "/tim-kiem", selectedPath == "/tim-kiem"),
        BottomItem("Lọc phim", Icons.Outlined.Explore, Icons.Outlined.Explore, "/loc-phim", selectedPath == "/loc-phim", centerAction = true),
        BottomItem("Lịch sử", Icons.Filled.VideoLibrary, Icons.Outlined.History, "/lich-su", selectedPath == "/lich-su"),
        BottomItem("Tài khoản", Icons.Filled.Person, Icons.Outlined.Person, "/tai-khoan", selectedPath == "/tai-khoan")
    )
    // The height includes the padding. For example, with a 24dp inset the box is 116dp tall, and
    // 24 + 5 of that is bottom padding, leaving 87dp. The 78dp surface and row then sit at the
    // bottom with 9dp free above them.
    Box(
        modifier
            .fillMaxWidth()
            .height(92.dp + navigationBottom)
            .padding(start = 8.dp, end = 8.dp, bottom = navigationBottom + 5.dp)
    ) {
        // Background layer only, with empty content. The Row declared after it in the same Box is
        // drawn on top. The top corners are 25dp and the bottom corners are 22dp.
        Surface(
            Modifier
                .fillMaxWidth()
                .height(78.dp)
                .align(Alignment.BottomCenter),
            RoundedCornerShape(25.dp, 25.dp, 22.dp, 22.dp),
            Color(0xFA18172A),
            shadowElevation = 22.dp,
            border = BorderStroke(1.dp, Color(0xFF323047))
        ) {
        }
        // Matches the surface's height and alignment so the items overlay it exactly. Each child
        // takes weight 1f, so all five columns get equal width.
        Row(
            Modifier
                .fillMaxWidth()
                .height(78.dp)
                .align(Alignment.BottomCenter)
                .padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            items.forEach { item ->
                val itemUser = user?.takeIf { item.path == "/tai-khoan" }
                // The clip comes before clickable so the ripple stays rounded. The centre item
                // gets no vertical padding, which leaves its 58dp circle the full 78dp height to
                // sit in.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(18.dp))
                        .clickable { onOpenPage(item.path) }
                        .padding(
                            top = if (item.centerAction) 0.dp else 13.dp,
                            bottom = if (item.centerAction) 0.dp else 7.dp
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        Modifier
                            .then(if (item.centerAction) {
                                // The centre action draws a filled 58dp circle behind its icon.
                                // All other items use a plain 27dp box.
                                Modifier.size(58.dp).background(Color(0xFF383126), CircleShape)
                            } else {
                                Modifier.size(27.dp)
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        if (itemUser != null) {
                            // Display name, then username, then the e-mail's local part.
                            val avatarName = (itemUser.displayName
                                ?.trim()
                                ?.takeIf { it.isNotBlank() }
                                ?: itemUser.username.trim().takeIf { it.isNotBlank() }
                                ?: itemUser.email.substringBefore('@'))
                                .takeIf { it.isNotBlank() } ?: "Tài khoản"
                            // Passes the user, the resolved name and a 27dp size, which matches
                            // the icon box.
                            UserAvatar(itemUser, avatarName, 27.dp)
                        } else {
                            // A selected item shows its filled icon. Selected and centre items are
                            // tinted with the primary colour. The centre icon is 27dp, and all
                            // others are 24dp.
                            Icon(
                                if (item.selected) item.selectedIcon else item.icon,
                                item.label,
                                Modifier.size(if (item.centerAction) 27.dp else 24.dp),
                                tint = if (item.selected || item.centerAction) primary else Color(0xFF77798A)
                            )
                        }
                    }
                    // The centre action has no text label. Its circle alone fills the slot.
                    if (!item.centerAction) {
                        Text(
                            item.label,
                            color = if (item.selected) primary else Color(0xFF77798A),
                            fontSize = 10.sp,
                            fontWeight = if (item.selected) FontWeight.Bold else FontWeight.Medium,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

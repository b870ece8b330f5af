/*
 * Builds the account screen of viewing and privacy switches, driven entirely by an
 * AccountPagesUiState that the caller owns. Preferences are requested through onLoad when the
 * screen first appears and again whenever the access token changes. Flipping a switch only reports
 * the key and the new value through onToggle, and the shown position follows state.preferences
 * once the caller updates it. While state.preferenceSaving names a key, every switch is locked
 * until the save settles. The ad-free row is never sent through onToggle; it only mirrors whether
 * the user holds an active VIP membership.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.FastForward
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.PreferenceKey
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.hasActiveVipMembership
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted

@Composable
fun SolneRoUtilitySettingsScreen(
    user: AuthUser,
    accessToken: String,
    state: AccountPagesUiState,
    onLoad: () -> Unit,
    onToggle: (PreferenceKey, Boolean) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on accessToken, so onLoad runs once on first composition and again only when the token
    // value changes, not on every recomposition.
    LaunchedEffect(accessToken) {
        onLoad()
    }
    // Recomputed on each recomposition; it decides both the ad-free switch position and which of
    // its two descriptions is shown.
    val hasVip = user.hasActiveVipMembership()
    // The last item is padded by the system navigation bar inset plus
    // bottomNavigationContentPadding, so it can scroll clear of both bars; with a 24.dp inset the
    // bottom padding is 24.dp plus that shared value.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(Modifier.fillMaxSize().background(background)) {
        AccountPageHeader(
            title = "Cài đặt tiện ích",
            subtitle = "Tuỳ chỉnh trải nghiệm xem phim và quyền riêng tư",
            onBack = onBack,
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 14.dp, top = 8.dp, end = 14.dp, bottom = bottomInset + bottomNavigationContentPadding),
            verticalArrangement = Arrangement.spacedBy(13.dp),
        ) {
            // While loading, only the loading card is listed, so section cards and any error
            // feedback stay hidden until preferencesLoading turns false.
            if (state.preferencesLoading) {
                item { AccountLoadingCard() }
            } else {
                item { SettingsIntroCard() }
                // The section label is uppercased at runtime, and the weighted divider fills
                // whatever row width the label leaves.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Xem phim".uppercase(),
                            modifier = Modifier.padding(start = 14.dp, end = 8.dp),
                            color = primary,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.8.sp,
                        )
                        HorizontalDivider(Modifier.weight(1f), thickness = 1.dp, color = border)
                    }
                }
                item {
                    AccountSectionCard {
                        Column {
                            // The fifth argument marks only the row whose PreferenceKey apiName
                            // equals preferenceSaving, and the sixth is true only when nothing is
                            // saving. For example, with AUTO_PLAY saving, that row gets
                            // saving=true and enabled=false, the other rows get saving=false and
                            // enabled=false, and every switch is therefore disabled.
                            UtilitySettingRow(
                                Icons.Outlined.SkipNext,
                                "Tự chuyển tập",
                                "Tự động chuyển sang tập tiếp theo khi xem xong",
                                state.preferences.autoNext,
                                state.preferenceSaving == PreferenceKey.AUTO_NEXT.apiName,
                                state.preferenceSaving == null,
                                onCheckedChange = {
                                    onToggle(PreferenceKey.AUTO_NEXT, it)
                                },
                            )
                            UtilityDivider()
                            UtilitySettingRow(
                                Icons.Outlined.PlayCircle,
                                "Tự phát video",
                                "Bắt đầu phát ngay khi mở trang xem phim",
                                state.preferences.autoPlay,
                                state.preferenceSaving == PreferenceKey.AUTO_PLAY.apiName,
                                state.preferenceSaving == null,
                                onCheckedChange = {
                                    onToggle(PreferenceKey.AUTO_PLAY, it)
                                },
                            )
                            UtilityDivider()
                            UtilitySettingRow(
                                Icons.Outlined.FastForward,
                                "Tự bỏ qua giới thiệu",
                                "Bỏ qua đoạn giới thiệu và đoạn đã đánh dấu",
                                state.preferences.autoSkip,
                                state.preferenceSaving == PreferenceKey.AUTO_SKIP.apiName,
                                state.preferenceSaving == null,
                                onCheckedChange = {
                                    onToggle(PreferenceKey.AUTO_SKIP, it)
                                },
                            )
                        }
                    }
                }
                // Second section header, styled exactly like the first so both sections line up.
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Tương tác".uppercase(),
                            modifier = Modifier.padding(start = 14.dp, end = 8.dp),
                            color = primary,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.8.sp,
                        )
                        HorizontalDivider(Modifier.weight(1f), thickness = 1.dp, color = border)
                    }
                }
                item {
                    AccountSectionCard {
                        Column {
                            UtilitySettingRow(
                                Icons.AutoMirrored.Outlined.Comment,
                                "Hiển thị bình luận",
                                "Hiển thị khu vực bình luận dưới phim",
                                state.preferences.showComments,
                                state.preferenceSaving == PreferenceKey.SHOW_COMMENTS.apiName,
                                state.preferenceSaving == null,
                                onCheckedChange = {
                                    onToggle(PreferenceKey.SHOW_COMMENTS, it)
                                },
                            )
                            UtilityDivider()
                            UtilitySettingRow(
                                Icons.Outlined.Public,
                                "Công khai hoạt động",
                                "Cho phép người khác xem hoạt động của bạn",
                                state.preferences.publicActivity,
                                state.preferenceSaving == PreferenceKey.PUBLIC_ACTIVITY.apiName,
                                state.preferenceSaving == null,
                                onCheckedChange = {
                                    onToggle(PreferenceKey.PUBLIC_ACTIVITY, it)
                                },
                            )
                            UtilityDivider()
                            // Display-only row: the null callback makes the switch non-toggleable.
                            // saving=false and enabled=true keep the enabled colours and the white
                            // title even for non-VIP users, so preferenceSaving never greys this
                            // row.
                            UtilitySettingRow(
                                Icons.Outlined.Block,
                                "Tắt quảng cáo",
                                if (hasVip) "Được bật tự động khi VIP còn hiệu lực" else "Chỉ dành cho tài khoản VIP",
                                hasVip,
                                saving = false,
                                enabled = true,
                                badge = "VIP",
                                onCheckedChange = null,
                            )
                        }
                    }
                }
                // Any preferences error is appended after the cards and is shown only outside the
                // loading state.
                state.preferencesError?.let {
                    item { AccountFeedback(it, true) }
                }
            }
        }
    }
}

/**
 * Static tinted banner with no state; its border and fill are the primary colour at 25% and 10%
 * alpha.
 */
@Composable
private fun SettingsIntroCard() {
    Surface(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = primary.copy(alpha = 0.10f),
        border = BorderStroke(1.dp, primary.copy(alpha = 0.25f)),
    ) {
        Text(
            "Thay đổi được lưu ngay sau khi bạn chuyển nút gạt và sẽ áp dụng cho trải nghiệm xem phim của bạn.",
            modifier = Modifier.padding(12.dp),
            color = Color.White.copy(alpha = 0.86f),
            fontSize = 11.sp,
            lineHeight = 16.sp,
        )
    }
}

/**
 * Shared row layout: an icon tile, a title with an optional badge above a description, and a
 * trailing switch. When enabled is false, the title turns textMuted. Because the screen passes
 * enabled=false to every row during any save, all titles mute together, not only the title of the
 * row being saved.
 */
@Composable
internal fun UtilitySettingRow(
    icon: ImageVector,
    title: String,
    description: String,
    checked: Boolean,
    saving: Boolean,
    enabled: Boolean,
    badge: String? = null,
    onCheckedChange: ((Boolean) -> Unit)?,
) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 15.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative with no content description, since the title text beside it
        // carries the meaning.
        Surface(
            Modifier.size(39.dp),
            shape = RoundedCornerShape(12.dp),
            color = primary.copy(alpha = 0.10f),
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(icon, null, Modifier.size(21.dp), tint = primary)
            }
        }
        // weight(1f) gives the text column all the width left after the 39.dp tile and the switch,
        // so long descriptions wrap instead of pushing the switch off the row.
        Column(Modifier.weight(1f).padding(horizontal = 11.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    title,
                    color = if (enabled) Color.White else textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A null badge draws nothing, so the title sits alone in its row.
                badge?.let {
                    Surface(
                        Modifier.padding(start = 7.dp),
                        shape = RoundedCornerShape(5.dp),
                        color = primary,
                    ) {
                        Text(
                            it,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                            color = Color.Black,
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
            Text(
                description,
                modifier = Modifier.padding(top = 3.dp),
                color = textMuted,
                fontSize = 10.sp,
                lineHeight = 14.sp,
            )
        }
        // The switch is interactive only when enabled is true and saving is false; a null
        // onCheckedChange additionally makes it non-toggleable, whatever the enabled flag is.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled && !saving,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.Black,
                checkedTrackColor = primary,
                uncheckedThumbColor = textMuted,
                uncheckedTrackColor = AccountInput,
                uncheckedBorderColor = border,
                disabledCheckedThumbColor = Color.Black.copy(alpha = 0.55f),
                disabledCheckedTrackColor = primary.copy(alpha = 0.35f),
            ),
        )
    }
}

@Composable
private fun UtilityDivider() {
    // The 65.dp start inset equals 15.dp row padding plus the 39.dp icon tile plus 11.dp text
    // padding, so each divider begins under the title text rather than under the icon.
    HorizontalDivider(Modifier.padding(start = 65.dp), color = border)
}

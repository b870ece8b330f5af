/*
 * Builds the settings screen as one scrolling list: a header, a gesture hint card, a screen-type
 * picker, a region toggle, a VPN shortcut and an app-switch row. Two boolean options are read from
 * a private SharedPreferences file when the screen first appears, held as saveable Compose state
 * and written back on every change, so the screen and storage stay in step. The small private
 * composables draw only the visual parts and report taps through callbacks. They own no state, so
 * the caller decides what a choice means. Back navigation goes through the same onBack callback
 * from both the system back button and the header arrow.
 */
package me.solnero.mobile.ui

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.outlined.CropPortrait
import androidx.compose.material.icons.outlined.ExitToApp
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.SwipeRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import me.solnero.mobile.ui.theme.Background
import me.solnero.mobile.ui.theme.Primary

/**
 * Palette shared by every panel, title and row below, so changing one value restyles the whole
 * screen.
 */
private val SettingsBackground = Background
private val SettingsPanel = Color(0xFF222334)
private val SettingsPanelSoft = Color(0xFF2A2B3D)
private val SettingsBorder = Color(0xFF383A50)
private val SettingsTextSoft = Color(0xFFB4B5C3)
/**
 * Internal rather than private, so code elsewhere in the module can use this muted text colour.
 */
internal val SettingsTextMuted = Color(0xFF858697)
private val SettingsOrange = Color(0xFFFFA726)
private val SettingsRed = Color(0xFFFF4D55)

/**
 * Lays out the settings list and owns the two stored options. Each option is changed only inside a
 * callback here, and each change updates the state and the preference file together.
 */
@Composable
fun SolneRoSettingsScreen(
    onBack: () -> Unit,
    onExitApp: () -> Unit
) {
    // Routes the system back gesture to the same onBack as the header arrow, so both leave the
    // screen the same way.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Keyed on context, so the preferences handle is fetched again only if the composition's
    // context changes.
    val preferences = remember(context) { context.getSharedPreferences("dao_phim_preferences", Context.MODE_PRIVATE) }
    // The stored value is only the starting value on first composition. After a configuration
    // change, rememberSaveable restores its saved value and this getBoolean is not read again. A
    // missing key counts as false, meaning the normal layout.
    var useNotchLayout by rememberSaveable {
        mutableStateOf(preferences.getBoolean("use_notch_layout", false))
    }
    var enableOutsideVietnam by rememberSaveable {
        mutableStateOf(preferences.getBoolean("enable_outside_vietnam", false))
    }
    // Both insets are read in composition, so the list padding follows the system bars as they
    // change.
    val statusBarPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navigationBarPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Items have no spacing between them, so the visible gaps come from the section titles' top
    // and bottom padding.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(SettingsBackground),
        contentPadding = PaddingValues(
            start = 9.dp,
            top = statusBarPadding,
            end = 9.dp,
            bottom = navigationBarPadding + bottomNavigationContentPadding
        ),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        item {
            SettingsHeader(onBack = onBack)
        }
        item {
            GestureGuideCard()
            SettingsSectionTitle("Cấu hình trình phát")
        }
        // The callback sets the state first so the picker redraws at once. The apply() call then
        // saves the value in the background without blocking the UI thread.
        item {
            ScreenTypePanel(
                useNotchLayout = useNotchLayout,
                onUseNotchLayoutChanged = { value ->
                    useNotchLayout = value
                    preferences.edit().putBoolean("use_notch_layout", value).apply()
                }
            )
        }
        // The subtitle shows the current stored state instead of a switch. Tapping the row flips
        // the option.
        item {
            SettingsActionRow(
                icon = Icons.Filled.ChevronRight,
                title = "Cho phép truy cập ngoài Việt Nam",
                subtitle = if (enableOutsideVietnam) "Đang bật" else "Đang tắt",
                onClick = {
                    enableOutsideVietnam = !enableOutsideVietnam
                    preferences.edit().putBoolean("enable_outside_vietnam", enableOutsideVietnam).apply()
                }
            )
        }
        item {
            SettingsActionRow(
                icon = Icons.Outlined.Lock,
                title = "Vượt chặn khu vực",
                subtitle = "Có thể bật VPN nếu phim hoặc luồng chỉ mở được tại Việt Nam",
                onClick = {
                    // A device without a VPN settings screen, such as a TV box, leaves the tap
                    // without effect.
                    runCatching { context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }
                }
            )
        }
        // This item puts two section titles and two rows together in one list entry.
        item {
            SettingsSectionTitle("Cài đặt khác")
            SettingsActionRow(
                icon = Icons.Outlined.ExitToApp,
                title = "Chuyển ứng dụng",
                subtitle = "Mở ứng dụng khác khi nhận nút Home, bao gồm nút trên TV box",
                onClick = onExitApp
            )
            SettingsSectionTitle("Thao tác trên giao diện phát")
            SettingsActionRow(
                icon = Icons.Filled.ChevronRight,
                title = "Hướng dẫn truy cập và thoát trình phát",
                accent = SettingsOrange,
                onClick = {}
            )
        }
    }
}

/**
 * Fixed 64dp top bar holding a back arrow that calls onBack, followed by the screen title.
 */
@Composable
private fun SettingsHeader(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Quay lại",
                tint = Color.White,
                modifier = Modifier.size(32.dp)
            )
        }
        Spacer(Modifier.width(21.dp))
        Text(
            text = "Cài đặt",
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Fixed card describing the swipe-to-seek gesture. It has no state or callbacks.
 */
@Composable
internal fun GestureGuideCard() {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = SettingsPanel,
        border = androidx.compose.foundation.BorderStroke(1.dp, SettingsBorder)
    ) {
        // The gradient is drawn inside the Surface, so it fades from the panel colour on the left
        // to a warmer tone on the right. The Surface's rounded shape and border still frame it.
        Row(
            modifier = Modifier
                .background(
                    Brush.horizontalGradient(
                        listOf(SettingsPanel, Color(0xFF32211B))
                    )
                )
                .padding(horizontal = 22.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the text column take all the width the 42dp icon circle does not
            // use, so long text wraps instead of pushing the icon off the card.
            Column(modifier = Modifier.weight(1f)) {
                Row {
                    Icon(Icons.Filled.Autorenew, contentDescription = null, tint = SettingsOrange, modifier = Modifier.size(17.dp))
                    Spacer(Modifier.width(7.dp))
                    Text("Vuốt", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Text(": Tua nhanh", color = SettingsTextSoft, fontSize = 13.sp)
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "Slide anywhere on the screen to fast forward (drag left to right) or rewind (drag right to left).",
                    color = SettingsTextMuted,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
            Spacer(Modifier.width(18.dp))
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(Color(0xFFFF8A5B), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Outlined.SwipeRight, contentDescription = null, tint = Color.White, modifier = Modifier.size(38.dp))
            }
        }
    }
}

/**
 * Muted, bold label placed above a group of rows. Its top and bottom padding creates the gaps
 * between groups.
 */
@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 6.dp, top = 22.dp, bottom = 10.dp),
        color = SettingsTextMuted,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Two-choice picker for the top layout. It shows the current value and reports a tap as the
 * boolean for the chosen option.
 */
@Composable
private fun ScreenTypePanel(
    useNotchLayout: Boolean,
    onUseNotchLayoutChanged: (Boolean) -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(15.dp),
        color = SettingsPanel,
        border = androidx.compose.foundation.BorderStroke(1.dp, SettingsBorder)
    ) {
        Column(modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.PhoneAndroid, contentDescription = null, tint = SettingsTextSoft, modifier = Modifier.size(27.dp))
                Spacer(Modifier.width(20.dp))
                Column {
                    Text("Loại màn hình", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text("Điều chỉnh khoảng cách trên cùng cho phù hợp", color = SettingsTextMuted, fontSize = 13.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The two tiles take opposite values of useNotchLayout, so exactly one of them is
                // marked selected at any time. Tapping the tile that is already selected reports
                // the same value again.
                ScreenTypeChoice(
                    icon = Icons.Outlined.PhoneAndroid,
                    label = "Thông thường",
                    selected = !useNotchLayout,
                    onClick = { onUseNotchLayoutChanged(false) },
                    modifier = Modifier.weight(1f)
                )
                // Both tiles use weight(1f), so they split the row width equally after the 10dp
                // gap.
                ScreenTypeChoice(
                    icon = Icons.Outlined.CropPortrait,
                    label = "Tai thỏ",
                    selected = useNotchLayout,
                    onClick = { onUseNotchLayoutChanged(true) },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Single selectable tile. Its selected flag controls the tint, background, border width, border
 * colour and label weight together, so the selected and unselected looks cannot mix.
 */
@Composable
private fun ScreenTypeChoice(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The icon and the label share this one tint, so they always change colour together.
    val accent = if (selected) Color(0xFFD6AB22) else SettingsTextSoft
    val background = if (selected) Primary.copy(alpha = 0.11f) else SettingsPanelSoft
    // The background and the border use the same 12dp rounded shape, so the fill and the outline
    // line up at the corners. The click area comes after them in the modifier chain.
    Box(
        modifier = modifier
            .height(110.dp)
            .background(background, RoundedCornerShape(12.dp))
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) Color(0xFFE1B500) else Color.White.copy(alpha = 0.16f),
                shape = RoundedCornerShape(12.dp)
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(38.dp))
            Spacer(Modifier.height(8.dp))
            Text(label, color = accent, fontSize = 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
        }
    }
}

/**
 * Tappable row with an icon, a title, an optional subtitle and a trailing chevron. The whole
 * Surface width responds to onClick.
 */
@Composable
private fun SettingsActionRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    accent: Color = SettingsTextSoft,
    onClick: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(15.dp),
        color = SettingsPanel,
        border = androidx.compose.foundation.BorderStroke(1.dp, SettingsBorder)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 22.dp, vertical = 17.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(27.dp))
            Spacer(Modifier.width(20.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The title stays white while accent is the default colour and takes any other
                // accent. For example, a row given SettingsOrange shows an orange title and icon.
                Text(
                    text = title,
                    color = if (accent == SettingsTextSoft) Color.White else accent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // When subtitle is null, both the spacer and the second line are left out, so the
                // row is shorter than rows that have a subtitle.
                if (subtitle != null) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        subtitle,
                        color = SettingsTextMuted,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The trailing chevron is always drawn in the muted colour, whatever accent the row
            // uses.
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = SettingsTextMuted, modifier = Modifier.size(22.dp))
        }
    }
}

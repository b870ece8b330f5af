/*
 * An account screen that loads the signed-in user's profile, lets them edit display name, bio,
 * gender and avatar, and toggle the watching preferences. Edits live only in local Compose state
 * until the save button passes the trimmed values to onSave. Preference switches skip that local
 * state: each toggle goes straight to onPreferenceChange, and the shown value comes back through
 * AccountPagesUiState. The screen reads loading, saving, error and success flags from the same
 * state object to choose what to show.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Comment
import androidx.compose.material.icons.outlined.FastForward
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material.icons.outlined.SkipNext
import androidx.compose.material.icons.outlined.Tune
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.PreferenceKey
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/**
 * The caller owns loading and saving through the callbacks; this composable keeps only the unsaved
 * form text and rebuilds from whatever AccountPagesUiState it is handed.
 */
@Composable
fun SolneRoAccountProfileScreen(
    sessionUser: AuthUser,
    accessToken: String,
    state: AccountPagesUiState,
    onLoad: () -> Unit,
    onSave: (displayName: String, bio: String, gender: String, avatar: String) -> Unit,
    onPreferenceChange: (PreferenceKey, Boolean) -> Unit,
    onBack: () -> Unit
) {
    // Keyed on accessToken, so onLoad runs on first composition and again only when the token
    // changes, not on every recomposition.
    LaunchedEffect(accessToken) {
        onLoad()
    }
    // Until state.profile arrives, the session user stands in, so the form is never built from a
    // null user.
    val user = state.profile ?: sessionUser
    // remember has no key here, so these initial values are read only once; the effect below is
    // what brings later profile values in.
    var displayName by remember { mutableStateOf(user.displayName.orEmpty()) }
    var bio by remember { mutableStateOf(user.bio.orEmpty()) }
    // A blank gender maps to "other" so one option is highlighted; a non-blank value that is not
    // male, female or other leaves none selected.
    var gender by remember { mutableStateOf(user.gender.ifBlank { "other" }) }
    var avatar by remember { mutableStateOf(user.avatar.orEmpty()) }
    // Re-sync the editable fields whenever a fresh profile arrives
    LaunchedEffect(user) {
        // These assignments overwrite anything typed but not saved whenever user changes, for
        // example when state.profile goes from null to a loaded profile.
        displayName = user.displayName.orEmpty()
        bio = user.bio.orEmpty()
        gender = user.gender.ifBlank { "other" }
        avatar = user.avatar.orEmpty()
    }
    // The navigation bar height is added to bottomNavigationContentPadding so the last item, the
    // save button, can scroll clear of both bars.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    Column(Modifier.fillMaxSize().background(background)) {
        AccountPageHeader("Tài khoản", "Cập nhật thông tin tài khoản", onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 14.dp,
                top = 8.dp,
                end = 14.dp,
                bottom = bottomInset + bottomNavigationContentPadding
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The skeleton shows only on the first load; a reload while a profile is already held
            // keeps the form visible, and a load that ends with no profile shows the form filled
            // from sessionUser.
            if (state.profileLoading && state.profile == null) {
                item { ProfileLoadingPlaceholder() }
            } else {
                item {
                    AccountProfileHeaderItem(
                        user = user,
                        avatar = avatar,
                        displayName = displayName
                    )
                }
                item {
                    AccountProfileFormItem(
                        user = user,
                        displayName = displayName,
                        avatar = avatar,
                        bio = bio,
                        gender = gender,
                        onDisplayNameChange = { displayName = it },
                        onClearImage = { avatar = "" },
                        onBioChange = { bio = it },
                        onGenderChange = { gender = it }
                    )
                }
                item {
                    AccountPreferencesItem(
                        state = state,
                        onPreferenceChange = onPreferenceChange
                    )
                }
                // Each message becomes its own list item only when non-null, so they appear
                // between the preferences card and the save button; none of them show while the
                // skeleton is up.
                state.profileError?.let { error -> item { ProfileErrorItem(error) } }
                state.preferencesError?.let { error -> item { PreferencesErrorItem(error) } }
                state.successMessage?.let { message -> item { SuccessItem(message) } }
                item {
                    AccountSaveItem(
                        onSave = {
                            onSave(displayName.trim(), bio.trim(), gender, avatar.trim())
                        },
                        state = state,
                        displayName = displayName,
                        bio = bio,
                        gender = gender,
                        avatar = avatar
                    )
                }
            }
        }
    }
}

/**
 * Value is drawn before the label, so value "120" with label "xu" reads "120 xu".
 */
@Composable
private fun ProfileStat(label: String, value: String) {
    Surface(shape = RoundedCornerShape(10.dp), color = accountInput, border = BorderStroke(1.dp, border)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 7.dp)) {
            Text(value, color = primary, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            Text(" $label", color = textMuted, fontSize = 11.sp)
        }
    }
}

/**
 * The icon has no content description, so screen readers announce only the title text.
 */
@Composable internal fun SectionTitle(icon: ImageVector, title: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(22.dp), tint = primary)
        Spacer(Modifier.size(9.dp))
        Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * The caller must pass a modifier, which is how the form row gives each option an equal weight.
 */
@Composable internal fun GenderOption(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Surface(
        modifier = modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(11.dp),
        color = if (selected) primary.copy(alpha = 0.14f) else accountInput,
        border = BorderStroke(1.dp, if (selected) primary else border)
    ) {
        // Selected options take the primary colour for text and border and a 14% primary fill;
        // unselected ones use the muted input colours.
        Text(label, Modifier.padding(vertical = 12.dp), color = if (selected) primary else textSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

@Composable
private fun ProfileLoadingPlaceholder() {
    // Three skeleton blocks stand in for the header, form and preferences cards.
    AccountPageSkeleton(count = 3)
}

/** Avatar, name and the account's figures, following the form as it is edited. */
@Composable
private fun AccountProfileHeaderItem(user: AuthUser, avatar: String, displayName: String) {
    AccountSectionCard {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is drawn first and the image on top of it, so the icon stays visible
            // whenever the image draws nothing, such as an empty avatar or a load that has not
            // finished.
            Box(Modifier.size(64.dp).clip(CircleShape).background(accountInput), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.AccountCircle, null, Modifier.size(40.dp), tint = textMuted)
                AsyncImage(model = runtimeMediaUrl(avatar), contentDescription = null, modifier = Modifier.size(64.dp), contentScale = ContentScale.Crop)
            }
            Column(Modifier.padding(start = 14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Follows the typed name live; a blank name falls back to the username, e.g. ""
                // shows the same text as the handle without the "@".
                Text(displayName.ifBlank { user.username }, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                Text("@${user.username}", color = textMuted, fontSize = 12.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    ProfileStat("xu", user.coins.toString())
                    ProfileStat("sức mạnh", user.achievementPower.toString())
                }
            }
        }
    }
}

@Composable
private fun AccountProfileFormItem(
    user: AuthUser,
    displayName: String,
    avatar: String,
    bio: String,
    gender: String,
    onDisplayNameChange: (String) -> Unit,
    onClearImage: () -> Unit,
    onBioChange: (String) -> Unit,
    onGenderChange: (String) -> Unit,
) {
    AccountSectionCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
            SectionTitle(Icons.Outlined.AccountCircle, "Thông tin cá nhân")
            // Email is read-only: the field is disabled and its change callback does nothing.
            AccountTextField(user.email, onValueChange = {}, label = "Email", enabled = false)
            AccountTextField(displayName, onDisplayNameChange, label = "Tên hiển thị")
            // The avatar link is shown as is; it can only be cleared here.
            if (avatar.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(avatar, Modifier.weight(1f), color = textSoft, fontSize = 11.sp, maxLines = 1)
                    Text("Xóa ảnh", Modifier.clickable(onClick = onClearImage).padding(8.dp), color = accountRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
            AccountTextField(bio, onBioChange, label = "Giới thiệu", singleLine = false, maxLines = 3)
            Text("Giới tính", color = textSoft, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each pair is stored value to Vietnamese label; selection compares the stored
                // value, and a click reports that value, never the label.
                listOf("male" to "Nam", "female" to "Nữ", "other" to "Khác").forEach { (value, label) ->
                    GenderOption(label, gender == value, { onGenderChange(value) }, Modifier.weight(1f))
                }
            }
        }
    }
}

/** The watching preferences; each switch shows at once and is saved by onPreferenceChange. */
@Composable
private fun AccountPreferencesItem(state: AccountPagesUiState, onPreferenceChange: (PreferenceKey, Boolean) -> Unit) {
    val preferences = state.preferences
    // Each row pairs the key, icon and title with the current boolean from state, so the switch
    // reflects the last value the state holds.
    val rows = listOf(
        Triple(PreferenceKey.AUTO_NEXT, Icons.Outlined.SkipNext, "Tự chuyển tập") to preferences.autoNext,
        Triple(PreferenceKey.AUTO_PLAY, Icons.Outlined.PlayCircle, "Tự phát") to preferences.autoPlay,
        Triple(PreferenceKey.AUTO_SKIP, Icons.Outlined.FastForward, "Tự bỏ qua đoạn mở đầu") to preferences.autoSkip,
        Triple(PreferenceKey.SHOW_COMMENTS, Icons.Outlined.Comment, "Hiển thị bình luận") to preferences.showComments,
        Triple(PreferenceKey.PUBLIC_ACTIVITY, Icons.Outlined.Public, "Công khai hoạt động") to preferences.publicActivity,
    )
    AccountSectionCard {
        Column(Modifier.padding(top = 16.dp)) {
            Box(Modifier.padding(horizontal = 16.dp)) { SectionTitle(Icons.Outlined.Tune, "Tiện ích") }
            rows.forEach { (row, checked) ->
                val (key, icon, title) = row
                // The subtitle is passed as an empty string.
                UtilitySettingRow(
                    icon, title, "", checked,
                    saving = state.preferenceSaving == key.apiName,
                    enabled = state.preferenceSaving == null,
                    onCheckedChange = { onPreferenceChange(key, it) },
                )
            }
        }
    }
}

/**
 * Profile and preference errors look the same; separate functions keep the two list items distinct
 * at their call sites.
 */
@Composable
private fun ProfileErrorItem(message: String) {
    AccountFeedback(message, error = true)
}

@Composable
private fun PreferencesErrorItem(message: String) {
    AccountFeedback(message, error = true)
}

@Composable
private fun SuccessItem(message: String) {
    AccountFeedback(message, error = false)
}

/**
 * The button's loading indicator follows state.profileSaving, and its click runs the wrapper built
 * by the screen, which does the trimming.
 */
@Composable
private fun AccountSaveItem(
    onSave: () -> Unit,
    state: AccountPagesUiState,
    displayName: String,
    bio: String,
    gender: String,
    avatar: String,
) {
    // Saving needs a display name; the other fields may be empty.
    AccountPrimaryButton("Cập nhật thông tin", onSave, enabled = displayName.isNotBlank(), loading = state.profileSaving)
}

/*
 * Shared Compose pieces for the account and catalogue pages: a page header, a bordered section
 * card, empty, error and loading states, a styled text field and a full-width primary button. Some
 * pieces build on others: GlassMessageState draws AccountEmptyState, SectionError draws
 * GlassErrorState, and AccountLoadingCard sits inside AccountSectionCard. Colours come from the
 * theme plus the account colours declared here. The lowercase values mirror the capitalised ones
 * under explicit JVM getter names.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.panel
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

/**
 * This is 20.dp more than the 92.dp height the bottom bar box has above the navigation-bar inset.
 */
val BottomNavigationContentPadding = 112.dp
@get:JvmName("bottomNavigationContentPaddingDp") val bottomNavigationContentPadding = BottomNavigationContentPadding

/** Fill of the account pages' inputs, chips and unchecked switches. */
val AccountInput = Color(0xFF2A2C38)
/**
 * Same as above: the JvmName keeps this getter from clashing with the one for AccountInput.
 */
@get:JvmName("accountInputColor") val accountInput = AccountInput
val accountCard = Color(0xFF22242E)
/**
 * accountRed and accountGreen are the two tones AccountFeedback picks between.
 */
val accountRed = Color(0xFFFF6B6B)
val accountGreen = Color(0xFF4ADE80)

/** Title row of a page: back, title with subtitle, and the page's own actions at the end. */
@Composable
fun AccountPageHeader(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The padding is applied before height, so the row is the status-bar inset plus 64dp tall;
    // with a 24dp inset it takes 88dp.
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    Row(
        Modifier.fillMaxWidth().padding(top = top).height(64.dp).padding(end = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Quay lại", tint = Color.White) }
        // weight(1f) gives the titles whatever width the back button and actions leave, so a long
        // title ellipsizes instead of pushing the actions off the row.
        Column(Modifier.weight(1f).padding(start = 4.dp)) {
            Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = textMuted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The actions run in this Row's scope, so they can use RowScope modifiers and always sit
        // after the titles.
        actions()
    }
}

@Composable
fun AccountSectionCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier comes first and fillMaxWidth is added after it; content is handed to
    // Surface unchanged.
    Surface(modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = panel, border = BorderStroke(1.dp, border), content = content)
}

@Composable
fun AccountEmptyState(title: String, subtitle: String? = null, icon: ImageVector = Icons.Outlined.Inbox) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 42.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = null, tint = textMuted, modifier = Modifier.size(44.dp))
        Text(title, Modifier.padding(top = 12.dp), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        // With a null subtitle only the icon and title are drawn, and no gap is left below the
        // title.
        subtitle?.let { Text(it, Modifier.padding(top = 6.dp), color = textMuted, fontSize = 12.sp, textAlign = TextAlign.Center) }
    }
}

/** A message line: red for an error, green for a success. */
@Composable
fun AccountFeedback(message: String, error: Boolean) {
    val color = if (error) accountRed else accountGreen
    // The background uses the same colour at 10% alpha, so the text stands out on a faint tint of
    // its own colour.
    Text(
        message,
        Modifier.fillMaxWidth().background(color.copy(alpha = 0.10f), RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
        color = color,
        fontSize = 12.sp,
    )
}

@Composable
fun AccountTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    leadingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // The disabled state keeps the AccountInput fill and border colour and only dims the text to
    // textSoft, so a disabled field keeps its shape on the page.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label, fontSize = 12.sp) },
        singleLine = singleLine,
        minLines = minLines,
        maxLines = maxLines,
        leadingIcon = leadingIcon,
        keyboardOptions = keyboardOptions,
        shape = RoundedCornerShape(10.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White, disabledTextColor = textSoft,
            focusedContainerColor = AccountInput, unfocusedContainerColor = AccountInput, disabledContainerColor = AccountInput,
            focusedBorderColor = primary, unfocusedBorderColor = border, disabledBorderColor = border,
            focusedLabelColor = primary, unfocusedLabelColor = textMuted, disabledLabelColor = textMuted, cursorColor = primary,
        ),
    )
}

/** The page's main button; it shows a spinner and takes no taps while loading. */
@Composable
fun AccountPrimaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, loading: Boolean = false) {
    // Because enabled is enabled && !loading, passing loading = true disables the button even when
    // enabled is true, and it then uses the 35%-alpha primary fill.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(46.dp),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = primary, contentColor = Color.Black,
            disabledContainerColor = primary.copy(alpha = 0.35f), disabledContentColor = Color.Black.copy(alpha = 0.6f),
        ),
    ) {
        // The 18dp spinner takes the label's place, which keeps the button at its fixed 46dp
        // height.
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
        else Text(text, fontWeight = FontWeight.Bold)
    }
}

/** Placeholder rows while an account list loads. */
@Composable
fun AccountPageSkeleton(count: Int, modifier: Modifier = Modifier) {
    // One brush is made here and passed to every block, so all placeholder rows share it.
    val brush = rememberSkeletonBrush()
    Column(modifier.fillMaxWidth().loadingSkeletonSemantics(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // For count 5 the column is 5 × 72dp plus 4 × 12dp gaps, 408dp in all; a count of zero or
        // less draws no rows.
        repeat(count) { SkeletonBlock(brush, Modifier.fillMaxWidth().height(72.dp), RoundedCornerShape(14.dp)) }
    }
}

@Composable
fun AccountLoadingCard() {
    // Unlike AccountLoadingState, this spinner sits inside a bordered section card with a fixed
    // 120dp height.
    AccountSectionCard {
        Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = primary, strokeWidth = 2.dp)
        }
    }
}

@Composable
fun AccountLoadingState() {
    // There is no card here, only 48dp of padding above and below the spinner.
    Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = primary, strokeWidth = 2.dp)
    }
}

/** Header of the glass-style catalogue pages: back, then the page's label. */
@Composable
fun GlassHeader(onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().height(64.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, content = ComposableSingletonsTopicMoviesScreen.backIcon)
        // The label is a fixed string, so every page using this header shows the same title
        // whatever onBack does.
        Text("Chủ đề phim", Modifier.padding(start = 5.dp), color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun GlassMessageState(title: String, subtitle: String) {
    // Since a subtitle is always passed, both lines are always drawn, with the default Inbox icon.
    AccountEmptyState(title, subtitle)
}

/** An error with a retry button. */
@Composable
fun GlassErrorState(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 42.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = Color.White, fontSize = 14.sp, textAlign = TextAlign.Center)
        // The retry button and its label share one rounded pill tinted with white at 8% alpha, so
        // the whole group reads as a single control.
        Row(
            Modifier.padding(top = 14.dp).background(Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the IconButton takes taps; the "Thử lại" text beside it has no click handler.
            IconButton(onClick = onRetry, content = ComposableSingletonsTopicMoviesScreen.refreshIcon)
            Text("Thử lại", Modifier.padding(end = 14.dp), color = Color.White, fontSize = 13.sp)
        }
    }
}

/** A section's load error; tapping "Thử lại" loads it again. */
@Composable
fun SectionError(message: String, onRetry: () -> Unit) {
    GlassErrorState(message, onRetry)
}

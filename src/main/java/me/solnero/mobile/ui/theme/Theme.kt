/*
 * Defines the app's dark palette as top-level colors, maps them onto a Material 3 dark color
 * scheme, and wraps content in a MaterialTheme using that scheme and three custom text styles.
 * Screens can read colors directly or through MaterialTheme.colorScheme inside SolneRoTheme.
 */
package me.solnero.mobile.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Background = Color(0xFF191B24)       // nền app
val Surface = Color(0xFF202033)
val SurfaceSoft = Color(0xFF1E2029)
val Panel = Color(0xFF25272F)
val Primary = Color(0xFFFFD166)

val TextPrimary = Color.White
/**
 * Translucent white, so the tone you see depends on the surface beneath; the same value looks
 * lighter over Panel than over Background.
 */
val TextSoft = Color.White.copy(alpha = 0.72f)
val TextMuted = Color.White.copy(alpha = 0.45f)
val Border = Color.White.copy(alpha = 0.10f)

// The same values under the lower-case names that the screens import (their getters renamed on
// the JVM, where they would clash with the upper-case ones).
@get:JvmName("backgroundColor") val background = Background
@get:JvmName("surfaceSoftColor") val surfaceSoft = SurfaceSoft
@get:JvmName("panelColor") val panel = Panel
@get:JvmName("primaryColor") val primary = Primary
@get:JvmName("textSoftColor") val textSoft = TextSoft
@get:JvmName("textMutedColor") val textMuted = TextMuted
@get:JvmName("borderColor") val border = Border

/**
 * Only the listed roles are set; every other role keeps darkColorScheme's default.
 */
private val SolneRoColors = darkColorScheme(
    primary = Primary,
    onPrimary = Color(0xFF111113),
    background = Background,
    onBackground = TextPrimary,
    surface = Surface,
    onSurface = TextPrimary,
    surfaceVariant = Panel,
    onSurfaceVariant = TextSoft,
    outline = Border
)

@Composable
fun SolneRoTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = SolneRoColors,
        typography = MaterialTheme.typography.copy(
            titleLarge = TextStyle(
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                fontFamily = FontFamily.SansSerif
            ),
            titleMedium = TextStyle(
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.SansSerif
            ),
            bodyMedium = TextStyle(
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = FontFamily.SansSerif
            )
        ),
        content = content
    )
}

package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Single-line centered label; its weight follows active only, not enabled.
 */
@Composable
internal fun MobileSubtitleLabel(label: String, enabled: Boolean, active: Boolean) {
        Text(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 7.dp),
            text = label,
            color = when {
                // Checked first, so a disabled label stays faint even when active.
                !enabled -> Color.White.copy(alpha = 0.25f)
                // Active text is dark, unlike the white used otherwise.
                active -> Color(0xFF1C1C1E)
                else -> Color.White.copy(alpha = 0.76f)
            },
            fontSize = 11.sp,
            fontWeight = if (active) FontWeight.ExtraBold else FontWeight.SemiBold,
            maxLines = 1,
            textAlign = TextAlign.Center
        )
}

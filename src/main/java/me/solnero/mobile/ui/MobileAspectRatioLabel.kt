/*
 * Shows an aspect-ratio option's label in white, in bold when the option equals the current mode
 * and in medium weight otherwise.
 */
package me.solnero.mobile.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun MobileAspectRatioLabel(option: VideoAspectMode, mode: VideoAspectMode) {
        Text(
            text = option.label,
            color = Color.White,
            fontWeight = if (option == mode) FontWeight.Bold else FontWeight.Medium
        )
}

/*
 * Draws the icon for one aspect-ratio option by comparing it with the current mode. A match shows
 * a check-circle tinted WatchGold; any other option shows the aspect-ratio icon in the muted text
 * colour.
 */
package me.solnero.mobile.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import me.solnero.mobile.ui.theme.textMuted

@Composable
internal fun MobileAspectRatioIcon(option: VideoAspectMode, mode: VideoAspectMode) {
        Icon(
            imageVector = if (option == mode) Icons.Filled.CheckCircle else Icons.Filled.AspectRatio,
            contentDescription = null,
            tint = if (option == mode) WatchGold else textMuted
        )
}

/*
 * Defines the white back-arrow icon for the TV pairing screen, with an accessibility label.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * AutoMirrored flips the arrow in right-to-left layouts. The 10 dp padding adds space around the
 * icon's bounds, not to the glyph.
 */
internal val tvPairingBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "Quay lại",
        modifier = Modifier.padding(10.dp),
        tint = Color.White
    )
}

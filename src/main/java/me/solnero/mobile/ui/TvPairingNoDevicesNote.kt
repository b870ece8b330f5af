/*
 * Shows the muted note that appears when no TV device is signed in.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Alpha 0.42 makes this note dimmer than the header subtitle at 0.58. The padding is 16 dp
 * sideways and 24 dp vertically.
 */
internal val tvPairingNoDevicesNote: @Composable () -> Unit = {
    Text(
        text = "Chưa có thiết bị TV nào đăng nhập.",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
        color = Color.White.copy(alpha = 0.42f),
        fontSize = 13.sp
    )
}

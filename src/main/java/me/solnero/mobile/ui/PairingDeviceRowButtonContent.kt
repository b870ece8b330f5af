/*
 * Fills a button's row with either a small spinner or a power icon, followed by a gap and a bold
 * label. One disconnecting flag, fixed at construction, chooses between the two states. Because
 * invoke is a RowScope extension, it must be called from a Row-based content lambda that supplies
 * that scope.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PowerSettingsNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class PairingDeviceRowButtonContent(
    private val disconnecting: Boolean,
) {
    @Composable
    operator fun RowScope.invoke() {
            if (disconnecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = Color(0xFFFFB8BA),
                    strokeWidth = 2.dp
                )
            } else {
                Icon(Icons.Outlined.PowerSettingsNew, contentDescription = null, modifier = Modifier.size(17.dp))
            }
            // The spacer follows both branches, so the 7 dp gap stays the same whether the spinner
            // or the icon is shown.
            Spacer(Modifier.width(7.dp))
            Text(if (disconnecting) "Đang đăng xuất…" else "Đăng xuất thiết bị", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

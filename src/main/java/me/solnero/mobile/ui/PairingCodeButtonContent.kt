/*
 * Fills a button row with the create-code content: a small spinner while a code is being created,
 * otherwise a refresh icon, then a fixed 7 dp gap and a bold 12 sp label whose text also follows
 * the creating flag.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PairingCodeButtonContent(creating: Boolean) {
    // The spinner and the icon take the same leading slot, so the row has one leading element in
    // either state.
    if (creating) {
        androidx.compose.material3.CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color(0xFF0F111A),
            strokeWidth = 2.dp
        )
    } else {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(17.dp))
    }
    Spacer(Modifier.width(7.dp))
    Text(
        text = if (creating) "Đang tạo" else "Tạo mã",
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

/*
 * Renders a copy control's content as a row with an icon and a short bold label. Both are switched
 * by the shared copied flag and dimmed when not active. The caller owns the MutableState, and this
 * composable reads copied.value, so writing that state from outside recomposes the row to show the
 * check icon and the confirmation label.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * active only sets alpha, 0.82 when true and 0.25 when false; nothing here disables interaction.
 */
internal class PairingCodeCardCopyContent(
    private val active: Boolean,
    private val copied: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
            Row(
                modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The icon is marked decorative with a null description, so the Text beside it
                // supplies the readable label.
                Icon(
                    if (copied.value) Icons.Default.Check else Icons.Outlined.ContentCopy,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = Color.White.copy(if (active) 0.82f else 0.25f)
                )
                // Uses the same alpha expression as the icon so both always dim together.
                Text(
                    if (copied.value) "Đã sao chép" else "Sao chép",
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color.White.copy(if (active) 0.82f else 0.25f),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
    }
}

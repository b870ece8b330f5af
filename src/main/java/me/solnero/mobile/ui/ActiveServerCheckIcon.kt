/*
 * Draws a small gold check-circle icon only for the row whose index equals the active server
 * index, and draws nothing otherwise.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ActiveServerCheckIcon(
    private val index: Int,
    private val activeServerIndex: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // For example, index 2 with activeServerIndex 2 shows the icon, while index 1 shows
        // nothing.
        if (index == activeServerIndex) {
            Icon(
                Icons.Default.CheckCircle,
                null,
                Modifier.size(17.dp),
                tint = WatchGold,
            )
        }
    }
}

/*
 * Shows a primary-coloured spinner while loading and otherwise a white refresh icon with an
 * accessible label. The choice depends only on the loading flag passed at construction, so a new
 * instance is needed whenever that flag changes.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import me.solnero.mobile.ui.theme.primary

internal class PairingDevicesCardLoadingIcon(
    private val loading: Boolean,
) {
    @Composable
    operator fun invoke() {
        when {
            // The spinner has no content description; only the idle icon exposes one to
            // accessibility services.
            loading -> CircularProgressIndicator(
                Modifier.padding(12.dp),
                color = primary,
                strokeWidth = 2.dp
            )

            else -> Icon(
                Icons.Default.Refresh,
                contentDescription = "Làm mới",
                modifier = Modifier.padding(11.dp),
                tint = Color.White.copy(alpha = 0.8f)
            )
        }
    }
}

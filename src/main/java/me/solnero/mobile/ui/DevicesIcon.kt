/*
 * Draws the outlined Material devices icon in white at 80% opacity with 10 dp of padding. Callers
 * write DevicesIcon() because invoke is an operator on a singleton object.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object DevicesIcon {
    @Composable
    operator fun invoke() {
        // The alpha copy makes the white tint partly transparent, so some of the background shows
        // through. The null description keeps it out of accessibility output.
        Icon(
            imageVector = Icons.Outlined.Devices,
            contentDescription = null,
            modifier = Modifier.padding(10.dp),
            tint = Color.White.copy(alpha = 0.8f)
        )
    }
}

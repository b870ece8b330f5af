/*
 * Defines a key icon padded 20 dp and tinted with the theme's primary colour.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.primary

/**
 * contentDescription is null, so accessibility services treat the icon as decoration and skip it.
 */
internal val tvPairingKeyIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.VpnKey,
        contentDescription = null,
        modifier = Modifier.padding(20.dp),
        tint = primary
    )
}

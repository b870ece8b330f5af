/*
 * Defines a TV icon in the theme's primary colour with 10 dp padding.
 */
package me.solnero.mobile.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.primary

/**
 * A null contentDescription keeps screen readers from announcing this purely decorative icon.
 */
internal val tvPairingTvIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Tv,
        contentDescription = null,
        modifier = Modifier.padding(10.dp),
        tint = primary
    )
}

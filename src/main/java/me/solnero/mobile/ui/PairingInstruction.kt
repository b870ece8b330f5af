/*
 * Carries one pairing step's title, description and icon for display.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class PairingInstruction(
    val title: String,
    val description: String,
    val icon: ImageVector,
)

/*
 * Bundles one bottom entry's label, selected and normal icons, path, selection state and
 * centerAction flag, which defaults to false.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class BottomItem(
    val label: String,
    val selectedIcon: ImageVector,
    val icon: ImageVector,
    val path: String,
    val selected: Boolean,
    val centerAction: Boolean = false
)

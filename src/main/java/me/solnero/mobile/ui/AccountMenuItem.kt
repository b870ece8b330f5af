/*
 * Holds the label, icon and path string for one account menu entry.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class AccountMenuItem(val label: String, val icon: ImageVector, val path: String)

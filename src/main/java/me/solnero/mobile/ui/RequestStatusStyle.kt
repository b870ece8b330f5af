/*
 * Holds a text label and a Compose color as one immutable value with data-class equality.
 */
package me.solnero.mobile.ui

import androidx.compose.ui.graphics.Color

internal data class RequestStatusStyle(val label: String, val color: Color)

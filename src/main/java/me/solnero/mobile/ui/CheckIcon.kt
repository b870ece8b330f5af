/*
 * Draws a black check mark icon inset by 14 dp of padding. Callers invoke it like a function
 * through the singleton's operator invoke.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private object CheckIcon {
    @Composable
    operator fun invoke() {
        // A null contentDescription means accessibility services do not announce this icon.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.padding(14.dp),
            tint = Color.Black
        )
    }
}

/*
 * Wraps one PairingInstruction and draws that instruction's icon, tinted with the theme's primary
 * color and padded by 10 dp, whenever the instance is invoked during composition.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.primary

internal class PairingInstructionIcon(private val instruction: PairingInstruction) {
    @Composable
    operator fun invoke() {
        // The image comes from the constructor's instruction, so showing a different icon needs a
        // new wrapper instance.
        Icon(
            imageVector = instruction.icon,
            contentDescription = null,
            modifier = Modifier.padding(10.dp),
            tint = primary
        )
    }
}

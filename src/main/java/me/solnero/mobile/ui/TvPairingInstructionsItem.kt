/*
 * Exposes PairingInstructionsCard as a lazy list item for the pairing screen.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val tvPairingInstructionsItem: @Composable LazyItemScope.() -> Unit = {
    PairingInstructionsCard()
}

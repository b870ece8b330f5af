/*
 * Shows a message not styled as an error, whose clear action calls clearMessages on the view
 * model.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.TvPairingViewModel

@Composable
internal fun LazyItemScope.PairingMessageItem(
    message: String,
    pairingViewModel: TvPairingViewModel
) {
    PairingMessage(message, isError = false, onClear = pairingMessageClearCallback(pairingViewModel))
}

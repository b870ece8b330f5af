/*
 * Shows a message styled as an error, whose clear action calls clearMessages on the view model.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.TvPairingViewModel

@Composable
internal fun LazyItemScope.PairingMessageErrorItem(
    message: String,
    pairingViewModel: TvPairingViewModel
) {
    PairingMessage(
        message,
        isError = true,
        onClear = pairingMessageErrorClearCallback(pairingViewModel)
    )
}

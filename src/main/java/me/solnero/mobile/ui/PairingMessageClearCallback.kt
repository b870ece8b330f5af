/*
 * Exposes the view model's clearMessages as a no-argument click callback.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TvPairingViewModel

internal fun pairingMessageClearCallback(
    pairingViewModel: TvPairingViewModel
): () -> Unit = pairingViewModel::clearMessages

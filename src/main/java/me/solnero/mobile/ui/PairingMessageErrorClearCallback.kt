/*
 * Returns the same clearMessages reference as the plain message callback.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TvPairingViewModel

internal fun pairingMessageErrorClearCallback(
    pairingViewModel: TvPairingViewModel
): () -> Unit = pairingViewModel::clearMessages

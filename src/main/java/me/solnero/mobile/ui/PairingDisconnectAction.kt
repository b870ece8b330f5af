/*
 * Returns a handler that disconnects the device whose id it receives, using the captured token.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TvPairingViewModel

internal fun pairingDisconnectAction(
    pairingViewModel: TvPairingViewModel,
    token: String
): (String) -> Unit = { pairingViewModel.disconnectDevice(token, it) }

/*
 * Returns a handler that reloads the device list with the captured token.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TvPairingViewModel

internal fun pairingRefreshDevicesAction(
    pairingViewModel: TvPairingViewModel,
    token: String
): () -> Unit = { pairingViewModel.refreshDevices(token) }

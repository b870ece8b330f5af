/*
 * Returns a handler that requests a new code with the captured token.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.TvPairingViewModel

internal fun pairingCreateCodeAction(
    pairingViewModel: TvPairingViewModel,
    token: String
): () -> Unit = { pairingViewModel.createCode(token) }

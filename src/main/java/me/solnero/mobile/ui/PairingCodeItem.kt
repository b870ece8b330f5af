/*
 * Renders the pairing-code card for one lazy list item from the current pairing state, and wires
 * its create button to request a new code with the given token.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import me.solnero.mobile.TvPairingUiState
import me.solnero.mobile.TvPairingViewModel
import me.solnero.mobile.data.AuthUser

@Composable
internal fun LazyItemScope.PairingCodeItem(
    user: AuthUser,
    state: State<me.solnero.mobile.TvPairingUiState>,
    pairingViewModel: TvPairingViewModel,
    token: String
) {
    PairingCodeCard(
        pairing = state.value.pairing,
        creating = state.value.creating,
        userLabel = user.displayName?.takeIf { it.isNotBlank() } ?: user.username.takeIf { it.isNotBlank() } ?: user.email.substringBefore('@'),
        onCreateCode = pairingCreateCodeAction(
            pairingViewModel = pairingViewModel,
            token = token
        )
    )
}

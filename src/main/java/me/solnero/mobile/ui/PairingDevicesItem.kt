/*
 * Renders the paired-devices card for one lazy list item from the current state, passing on the
 * device list, the loading flag and the id being disconnected, and wires refresh and per-device
 * disconnect to the view model with the captured token.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import me.solnero.mobile.TvPairingUiState
import me.solnero.mobile.TvPairingViewModel

@Composable
internal fun LazyItemScope.PairingDevicesItem(
    state: State<me.solnero.mobile.TvPairingUiState>,
    pairingViewModel: TvPairingViewModel,
    token: String
) {
    PairingDevicesCard(
        devices = state.value.devices,
        loading = state.value.devicesLoading,
        disconnectingId = state.value.disconnectingId,
        onRefresh = pairingRefreshDevicesAction(
            pairingViewModel = pairingViewModel,
            token = token
        ),
        onDisconnect = pairingDisconnectAction(
            pairingViewModel = pairingViewModel,
            token = token
        )
    )
}

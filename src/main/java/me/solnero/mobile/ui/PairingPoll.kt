package me.solnero.mobile.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import me.solnero.mobile.TvPairingUiState
import me.solnero.mobile.TvPairingViewModel

// Polls the pairing status every 3 seconds while the code still awaits confirmation.
internal suspend fun pairingPoll(
    pairingViewModel: TvPairingViewModel,
    token: String,
    state: State<TvPairingUiState>
) {
    pairingViewModel.refreshDevices(token)
    // The state is reread on every pass, so the loop stops once status leaves "pending" or pairing
    // becomes null.
    while (state.value.pairing?.status == "pending") {
        delay(3000L)
        pairingViewModel.pollStatus(token)
    }
}

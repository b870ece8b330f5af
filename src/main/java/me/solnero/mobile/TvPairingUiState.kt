/*
 * Immutable state for the TV pairing screen: the current pairing, linked devices, busy flags for
 * each operation, the id being disconnected, and error or success messages.
 */
package me.solnero.mobile

import me.solnero.mobile.data.TvDevice
import me.solnero.mobile.data.TvPairing

data class TvPairingUiState(
    val pairing: TvPairing? = null,
    val devices: List<TvDevice> = emptyList(),
    val creating: Boolean = false,
    val polling: Boolean = false,
    val devicesLoading: Boolean = false,
    val disconnectingId: String? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null,
)

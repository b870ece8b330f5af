/*
 * Outer response shape: a status string plus optional data holding the pairing.
 */
package me.solnero.mobile.data

data class TvPairingEnvelope(
    val status: String? = null,
    val data: TvPairingData? = null
)

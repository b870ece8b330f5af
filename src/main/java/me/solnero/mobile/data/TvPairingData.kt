/*
 * Wraps an optional pairing; the repository treats a null one as failure.
 */
package me.solnero.mobile.data

data class TvPairingData(val pairing: TvPairing? = null)

/*
 * One TV pairing record, with every field defaulting to empty or null.
 */
package me.solnero.mobile.data

data class TvPairing(
    val id: String = "",
    val code: String? = null,
    val status: String = "",
    val expiresAt: String = "",
    val connectedAt: String? = null,
    val deviceName: String? = null
)

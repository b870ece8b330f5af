/*
 * Reports whether a disconnect happened and for which id, with disconnected defaulting to false.
 */
package me.solnero.mobile.data

data class TvDisconnectResponse(
    val disconnected: Boolean = false,
    val id: String = "",
)

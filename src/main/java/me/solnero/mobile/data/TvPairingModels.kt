/*
 * Pure helpers used around the TV pairing calls.
 */
package me.solnero.mobile.data

fun String.asBearerToken(): String =
    if (startsWith("Bearer ", ignoreCase = true)) this else "Bearer $this"

/**
 * A null code in the update inherits the current code only when both ids match.
 */
fun mergeTvPairing(current: TvPairing?, update: TvPairing): TvPairing =
    update.copy(code = update.code ?: current?.takeIf { it.id == update.id }?.code)

fun isCurrentTvPairingRequest(current: TvPairing?, requestedPairingId: String): Boolean =
    current?.id == requestedPairingId

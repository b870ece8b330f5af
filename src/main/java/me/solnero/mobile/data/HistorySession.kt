package me.solnero.mobile.data

/**
 * Private at top level, so only this file can create or read it.
 */
private data class HistorySession(
    val ownerId: String?,
    val accessToken: String?,
    val generation: Long,
)

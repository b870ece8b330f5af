package me.solnero.mobile.data

/**
 * Internal, so only the data package (WatchHistoryRepository) creates or reads it.
 */
internal data class HistorySession(
    val ownerId: String?,
    val accessToken: String?,
    val generation: Long,
)

/*
 * Pairs a slug with an optional owner id, compared by value.
 */
package me.solnero.mobile.data

internal data class RemovedHistoryKey(
    val ownerId: String?,
    val slug: String,
)

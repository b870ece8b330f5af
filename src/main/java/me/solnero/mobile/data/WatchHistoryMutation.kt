/*
 * Optional flags and id describing the outcome of a history change.
 */
package me.solnero.mobile.data

data class WatchHistoryMutation(
    val saved: Boolean? = null,
    val deleted: Boolean? = null,
    val id: String? = null
)

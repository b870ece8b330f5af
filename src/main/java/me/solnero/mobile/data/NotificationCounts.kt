/*
 * Notification totals by kind and read state, each defaulting to zero.
 */
package me.solnero.mobile.data

data class NotificationCounts(
    val total: Int = 0,
    val movie: Int = 0,
    val general: Int = 0,
    val unread: Int = 0,
    val read: Int = 0,
)

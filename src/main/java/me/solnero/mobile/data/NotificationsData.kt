/*
 * A notification list with its counts, both defaulting to empty values.
 */
package me.solnero.mobile.data

data class NotificationsData(
    val items: List<AppNotification> = emptyList(),
    val counts: NotificationCounts = NotificationCounts(),
)

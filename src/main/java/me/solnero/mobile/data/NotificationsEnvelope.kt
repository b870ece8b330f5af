/*
 * Response wrapper whose data field defaults to empty notification data.
 */
package me.solnero.mobile.data

data class NotificationsEnvelope(
    val data: NotificationsData = NotificationsData(),
)

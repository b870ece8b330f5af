/*
 * Request body setting a notification's read flag, which defaults to true.
 */
package me.solnero.mobile.data

data class NotificationReadRequest(
    val read: Boolean = true,
)

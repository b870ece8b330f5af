/*
 * Request body naming a notification action, optionally limited to listed ids.
 */
package me.solnero.mobile.data

data class NotificationActionRequest(
    val action: String,
    val ids: List<String>? = null,
)

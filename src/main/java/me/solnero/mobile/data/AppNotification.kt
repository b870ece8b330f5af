/*
 * Notification record whose defaults give an unread, general-kind item with empty text.
 */
package me.solnero.mobile.data

data class AppNotification(
    val id: String = "",
    val kind: String = "general",
    val title: String = "",
    val body: String = "",
    val link: String? = null,
    val read: Boolean = false,
    val createdAt: String = "",
    val updatedAt: String = "",
)

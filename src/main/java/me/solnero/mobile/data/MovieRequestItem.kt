/*
 * Describes one movie request and its message list; every field has a default, so a bare instance
 * has status "pending" and empty strings elsewhere.
 */
package me.solnero.mobile.data

data class MovieRequestItem(
    val id: String = "",
    val movieName: String = "",
    val referenceUrl: String? = null,
    val description: String? = null,
    val status: String = "pending",
    val adminNote: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val messages: List<MovieRequestMessage> = emptyList(),
)

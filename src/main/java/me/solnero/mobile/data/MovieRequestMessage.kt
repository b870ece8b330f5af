/*
 * Holds one movie request message, with every field defaulted so no arguments are needed;
 * senderRole defaults to "user".
 */
package me.solnero.mobile.data

data class MovieRequestMessage(
    val id: String = "",
    val senderRole: String = "user",
    val body: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
)

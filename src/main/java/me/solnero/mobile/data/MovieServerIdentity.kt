/*
 * Holds the three identity codes of a server, none of them nullable.
 */
package me.solnero.mobile.data

data class MovieServerIdentity(
    val providerCode: String,
    val serverCode: String,
    val trackType: String
)

/*
 * Signed client configuration envelope whose five string fields default to empty.
 */
package me.solnero.mobile.data

data class SignedClientConfig(
    val format: String = "",
    val alg: String = "",
    val kid: String = "",
    val payload: String = "",
    val signature: String = "",
)

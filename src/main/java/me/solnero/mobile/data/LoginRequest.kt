package me.solnero.mobile.data

/**
 * username takes the typed email or username; the server matches either.
 */
data class LoginRequest(
    val username: String,
    val password: String,
)

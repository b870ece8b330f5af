/*
 * Carries a Google ID token for login, with platform preset to "android" unless the caller
 * overrides it.
 */
package me.solnero.mobile.data

data class GoogleLoginRequest(
    val idToken: String,
    val platform: String = "android",
)

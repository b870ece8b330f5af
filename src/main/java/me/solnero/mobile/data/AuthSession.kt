/*
 * Access token plus user from a login call; Moshi maps access_token.
 */
package me.solnero.mobile.data

import com.squareup.moshi.Json

data class AuthSession(
    @Json(name = "access_token") val accessToken: String,
    val user: AuthUser,
)

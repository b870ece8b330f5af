/*
 * Wraps a single AuthUser in a required user property that has no default.
 */
package me.solnero.mobile.data

data class UserEnvelope(
    val user: AuthUser
)

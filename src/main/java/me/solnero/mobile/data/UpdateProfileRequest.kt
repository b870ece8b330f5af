/*
 * Carries four profile fields as non-null strings, and each must be supplied because none has a
 * default.
 */
package me.solnero.mobile.data

data class UpdateProfileRequest(
    val displayName: String,
    val bio: String,
    val gender: String,
    val avatar: String
)

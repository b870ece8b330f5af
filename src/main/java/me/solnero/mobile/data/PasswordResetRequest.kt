package me.solnero.mobile.data

/**
 * identifier is the email or username typed in the login form.
 */
data class PasswordResetRequest(
    val identifier: String,
)

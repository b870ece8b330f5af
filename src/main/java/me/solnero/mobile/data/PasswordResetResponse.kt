package me.solnero.mobile.data

data class PasswordResetResponse(
    val status: String = "",
    val message: String? = null,
)

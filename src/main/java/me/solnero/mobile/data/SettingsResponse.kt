/*
 * Top-level settings reply with a status and optional data, both nullable.
 */
package me.solnero.mobile.data

data class SettingsResponse(
    val status: String? = null,
    val data: SettingsData? = null,
)

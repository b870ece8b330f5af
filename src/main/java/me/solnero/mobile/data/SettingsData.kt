/*
 * Holds the optional home settings inside a SettingsResponse.
 */
package me.solnero.mobile.data

data class SettingsData(
    val settings: HomeSettings? = null,
)

/*
 * Wraps UserPreferencesData, so a no-argument instance carries default preferences two levels
 * down.
 */
package me.solnero.mobile.data

data class UserPreferencesEnvelope(
    val data: UserPreferencesData = UserPreferencesData()
)

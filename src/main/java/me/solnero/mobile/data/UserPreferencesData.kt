/*
 * Nests one UserPreferences, which defaults to an instance built entirely from its own defaults.
 */
package me.solnero.mobile.data

data class UserPreferencesData(
    val preferences: UserPreferences = UserPreferences()
)

/*
 * Keeps one playback route string under a single preferences key, and read returns null when none
 * is stored. Writes and clears use apply, which updates memory at once and saves to disk
 * asynchronously.
 */
package me.solnero.mobile.data

import android.content.SharedPreferences

internal class SharedPreferencesPlaybackRouteStorage(
    private val preferences: SharedPreferences,
) : PlaybackRouteStorage {
    override fun read(): String? = preferences.getString(PlaybackRouteKey, null)

    override fun write(value: String) {
        preferences.edit().putString(PlaybackRouteKey, value).apply()
    }

    override fun clear() {
        preferences.edit().remove(PlaybackRouteKey).apply()
    }
}

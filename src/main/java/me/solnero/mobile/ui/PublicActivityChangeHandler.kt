/*
 * Adapts a Boolean toggle callback so each new value is reported as the PUBLIC_ACTIVITY
 * preference.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.PreferenceKey

private class PublicActivityChangeHandler(
    private val onPreferenceChange: (PreferenceKey, Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onPreferenceChange(PreferenceKey.PUBLIC_ACTIVITY, enabled)
    }
}

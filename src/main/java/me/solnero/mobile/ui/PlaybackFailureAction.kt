/*
 * Lists the three outcomes a playback failure can resolve to.
 */
package me.solnero.mobile.ui

internal enum class PlaybackFailureAction {
    REFRESH_SAME_EPISODE,
    USE_SELECTED_EPISODE_EMBED,
    SHOW_ERROR,
}

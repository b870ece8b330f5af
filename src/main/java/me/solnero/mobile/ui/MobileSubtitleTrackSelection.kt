/*
 * Holds the chosen primary and secondary subtitle tracks; either may be null.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.SubtitleTrack

internal data class MobileSubtitleTrackSelection(
    val primary: SubtitleTrack?,
    val secondary: SubtitleTrack?,
)

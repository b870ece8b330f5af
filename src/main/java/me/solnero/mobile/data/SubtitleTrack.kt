/*
 * Describes one subtitle track; every field has a default, with format defaulting to "unknown".
 */
package me.solnero.mobile.data

data class SubtitleTrack(
    val id: String = "",
    val label: String = "",
    val language: String = "",
    val url: String = "",
    val format: String = "unknown",
    val isDefault: Boolean = false,
)

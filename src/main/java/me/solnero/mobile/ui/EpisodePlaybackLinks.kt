/*
 * Groups four nullable link strings for an episode; probe defaults to null.
 */
package me.solnero.mobile.ui

data class EpisodePlaybackLinks(
    val direct: String?,
    val relay: String?,
    val embed: String?,
    val probe: String? = null
)

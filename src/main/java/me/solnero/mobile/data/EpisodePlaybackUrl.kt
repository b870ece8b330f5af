/*
 * Pairs an episode id with its HLS playlist link, both empty by default.
 */
package me.solnero.mobile.data

data class EpisodePlaybackUrl(
    val episodeId: String = "",
    val linkM3u8: String = ""
)

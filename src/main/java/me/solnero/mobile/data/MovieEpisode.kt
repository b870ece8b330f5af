/*
 * Holds one episode's links, accepting either camelCase or snake_case JSON keys, and exposes
 * trimmed, non-blank URLs.
 */
package me.solnero.mobile.data

import com.squareup.moshi.Json

data class MovieEpisode(
    val id: String? = null,
    val name: String? = null,
    val slug: String? = null,
    val linkEmbed: String? = null,
    @Json(name = "link_embed") val linkEmbedSnake: String? = null,
    val linkM3u8: String? = null,
    @Json(name = "link_m3u8") val linkM3u8Snake: String? = null,
    val linkM3u8Relay: String? = null,
    val subtitles: List<SubtitleTrack>? = null
) {
    /**
     * Falls back from name to slug to a fixed label, testing each for blankness after trimming.
     */
    val displayName: String
        get() = name?.trim().orEmpty().ifBlank {
            slug?.trim().orEmpty().ifBlank { "Tập" }
        }

    /**
     * A non-null camelCase value wins even when blank; it then becomes null rather than falling
     * back to the snake_case value.
     */
    val displayEmbedUrl: String?
        get() = (linkEmbed ?: linkEmbedSnake)?.trim()?.takeIf { it.isNotBlank() }

    val displayM3u8Url: String?
        get() = (linkM3u8 ?: linkM3u8Snake)?.trim()?.takeIf { it.isNotBlank() }

    val displayM3u8RelayUrl: String?
        get() = linkM3u8Relay?.trim()?.takeIf { it.isNotBlank() }

    /**
     * Prefers the m3u8 stream over the embed page.
     */
    val playableUrl: String?
        get() = displayM3u8Url ?: displayEmbedUrl
}

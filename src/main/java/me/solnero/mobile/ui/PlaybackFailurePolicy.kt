/*
 * Decides how the player recovers from a failed stream and which links, episode and server to
 * play. playbackFailureAction turns a failure into a PlaybackFailureAction, and
 * episodePlaybackLinks splits an episode into playlist, relay, embed and probe links. The episode
 * and server finders match by slug, normalized label, name or stored codes, with
 * mobileEpisodeIdentity supplying the label key.
 */
package me.solnero.mobile.ui

import java.util.Locale
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer
import me.solnero.mobile.data.WatchHistoryItem
import me.solnero.mobile.data.canonicalServerIdentity
import me.solnero.mobile.data.isKkphimSource
import me.solnero.mobile.data.kkphimDirectProbeUrl
import me.solnero.mobile.data.phimapiEmbedStreamUrl

internal const val PlaybackFailureMessage =
    "Không thể phát từ máy chủ đã chọn. Bạn có thể thử lại hoặc tự chọn máy chủ khác."

internal fun playbackFailureAction(
    protectedEpisode: Boolean,
    responseCode: Int?,
    refreshAlreadyAttempted: Boolean,
    selectedEpisodeHasEmbed: Boolean,
): PlaybackFailureAction = when {
    // Only a protected episode gets one refresh, and only on 401 or 403; a null code never
    // matches.
    protectedEpisode && responseCode in setOf(401, 403) && !refreshAlreadyAttempted -> {
        PlaybackFailureAction.REFRESH_SAME_EPISODE
    }
    // After that single refresh, an embed fallback still wins over showing the error.
    selectedEpisodeHasEmbed -> PlaybackFailureAction.USE_SELECTED_EPISODE_EMBED
    else -> PlaybackFailureAction.SHOW_ERROR
}

internal fun episodePlaybackLinks(
    providerCode: String?,
    episode: MovieEpisode?,
): EpisodePlaybackLinks {
    val upstreamPlaylist = episode?.displayM3u8Url
    val upstreamEmbed = episode?.displayEmbedUrl
    val kkphimRelay = episode?.displayM3u8RelayUrl
    // The probe URL is built only when a relay URL exists.
    val kkphimProbe = kkphimRelay?.let { kkphimDirectProbeUrl(upstreamPlaylist, upstreamEmbed) }
    return if (!isKkphimSource(providerCode, upstreamPlaylist, upstreamEmbed)) {
        EpisodePlaybackLinks(
            upstreamPlaylist,
            kkphimRelay,
            upstreamEmbed,
            kkphimProbe,
        )
    } else {
        // For kkphim sources, a missing playlist is derived from the embed URL, and the embed
        // itself is dropped.
        EpisodePlaybackLinks(
            upstreamPlaylist ?: phimapiEmbedStreamUrl(upstreamEmbed),
            kkphimRelay,
            null,
            kkphimProbe,
        )
    }
}

// Normalizes labels like "Tập 01", "ep 2.50" or "3" to "episode:<number>" so they compare equal across servers.
internal fun mobileEpisodeIdentity(label: String): String {
    val normalized = label.trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")
    val match = Regex("""^(?:(?:tập|tap|episode|ep)[ ._-]*)?(\d+)(?:[.,](\d+))?$""")
        .matchEntire(normalized)
        ?: return normalized
    // "00" trims to empty, so it becomes "0".
    val whole = match.groupValues[1].trimStart('0').ifEmpty { "0" }
    // "2.50" gives decimal "5", so it becomes "episode:2.5"; "2.0" gives an empty decimal, so it
    // becomes "episode:2".
    val decimal = match.groupValues[2].trimEnd('0')
    return "episode:$whole${if (decimal.isEmpty()) "" else ".$decimal"}"
}

internal fun findEquivalentEpisode(
    server: MovieServer,
    activeEpisode: MovieEpisode?,
): MovieEpisode? {
    // With no active episode, the server's first episode is used, or null if the server has none.
    if (activeEpisode == null) return server.taps.firstOrNull()
    server.taps.firstOrNull { it.slug == activeEpisode.slug }?.let { return it }
    val identity = mobileEpisodeIdentity(activeEpisode.displayName)
    return server.taps.firstOrNull { mobileEpisodeIdentity(it.displayName) == identity }
}

internal fun initialPlaybackServerIndex(
    servers: List<MovieServer>,
    selectedName: String,
    episodeSlug: String,
): Int {
    val selected = canonicalServerIdentity(selectedName)
    // A non-blank selected name returns its match or -1, with no slug fallback.
    if (selected.isNotBlank()) {
        return servers.indexOfFirst {
            canonicalServerIdentity(it.rawName) == selected ||
                canonicalServerIdentity(it.displayName) == selected
        }
    }
    val bySlug = servers.indexOfFirst { server ->
        server.taps.any { it.slug == episodeSlug }
    }
    // If no server has the slug, index 0 is used, or -1 when the list is empty.
    return when {
        bySlug >= 0 -> bySlug
        servers.isNotEmpty() -> 0
        else -> -1
    }
}

internal fun savedPlaybackServer(
    servers: List<MovieServer>,
    entry: WatchHistoryItem,
): MovieServer? {
    val provider = entry.providerCode.trim()
    val code = entry.serverCode.trim()
    if (provider.isBlank() && code.isBlank()) {
        // Entries without codes resolve by name; with a blank name the result is null even if the
        // slug matched.
        return servers.getOrNull(
            initialPlaybackServerIndex(
                servers = servers,
                selectedName = entry.serverName.orEmpty(),
                episodeSlug = entry.episodeSlug.orEmpty(),
            ),
        ).takeIf { !entry.serverName.isNullOrBlank() }
    }
    // A blank provider or code matches any server, comparison ignores case, and the first match
    // wins.
    return servers.firstOrNull { server ->
        (provider.isBlank() || server.stableProviderCode.equals(provider, ignoreCase = true)) &&
            (code.isBlank() || server.stableServerCode.equals(code, ignoreCase = true))
    }
}

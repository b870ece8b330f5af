package me.solnero.mobile

internal class MobileWatchAnalyticsTracker {
    private var episodeIdentity: Pair<String, String>? = null
    private var source: String = ""

    // A new episode yields a screen view; a source switch within the same episode yields a source change.
    fun visit(movieSlug: String, logicalEpisode: String, selectedSource: String): MobileWatchAnalyticsEvent? {
        val nextEpisodeIdentity = movieSlug to logicalEpisode
        // The first visit always gives screen_view because episodeIdentity starts null. A source
        // switch arriving with a new episode is reported only as screen_view.
        val event = when {
            nextEpisodeIdentity != episodeIdentity -> MobileWatchAnalyticsEvent(name = "screen_view")
            selectedSource != source -> MobileWatchAnalyticsEvent(name = "player_source_change", fromSource = source)
            else -> null
        }
        // State is stored even when no event is returned.
        episodeIdentity = nextEpisodeIdentity
        source = selectedSource
        return event
    }
}

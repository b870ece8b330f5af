package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

/**
 * Hands the server index and episode list to EpisodePanel unchanged; this class neither
 * range-checks the index nor filters episodes.
 */
internal data class EpisodePanelItem(
    private val playableServers: List<MovieServer>,
    private val safeServerIndex: Int,
    private val activeServer: MutableState<Int>,
    private val newestFirst: MutableState<Boolean>,
    private val episodeQuery: MutableState<String>,
    private val visibleEpisodes: List<MovieEpisode>,
    private val onWatch: (MovieDetail, MovieEpisode, String?) -> Unit,
    private val movie: MovieDetail,
    private val currentServer: MovieServer?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each state handler is remembered against its state holder, so recompositions reuse one
        // callback object until that holder is replaced.
        EpisodePanel(
            playableServers = playableServers,
            selectedServerIndex = safeServerIndex,
            onServerSelect = remember(activeServer) { ServerSelected(activeServer) },
            newestFirst = newestFirst.value,
            onNewestFirstChange = remember(newestFirst) { ToggleNewestFirst(newestFirst) },
            query = episodeQuery.value,
            onQueryChange = remember(episodeQuery) { EpisodeQueryChanged(episodeQuery) },
            visibleEpisodes = visibleEpisodes,
            onWatch = EpisodeWatch(onWatch, movie, currentServer),
        )
    }
}

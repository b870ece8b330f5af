/*
 * Holds the inputs for two episode panels shown as lazy-list items, and renders each panel when
 * invoked. EpisodePanelItem reads the current values of shared MutableState holders for sort order
 * and search query. It also hands the panel callback objects that write back into those same
 * holders, so input in the panel changes state that the panel's owner reads on the next
 * recomposition. WatchEpisodePanelItem does the same for the watch screen. It passes the
 * server-menu, episode-slug, server-index and error-picker holders to its server and episode
 * selection callbacks.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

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

internal class WatchEpisodePanelItem(
  private val servers: List<MovieServer>,
  private val safeServerIndex: Int,
  private val activeEpisode: MovieEpisode?,
  private val contentAlpha: Float,
  private val serverMenuOpen: MutableState<Boolean>,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
  private val activeServerIndex: MutableState<Int>,
  private val errorServerPickerOpen: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    WatchEpisodePanel(
      servers = servers,
      selectedServerIndex = safeServerIndex,
      activeEpisode = activeEpisode,
      serverMenuOpen = serverMenuOpen.value,
      onServerMenuOpenChange = remember { ServerMenuToggle(serverMenuOpen) },
      onSelectServer = SelectServerReference(
        servers = servers,
        activeEpisode = activeEpisode,
        activeEpisodeSlug = activeEpisodeSlug,
        logicalEpisodeSlug = logicalEpisodeSlug,
        activeServerIndex = activeServerIndex,
        serverMenuOpen = serverMenuOpen,
        errorServerPickerOpen = errorServerPickerOpen,
      ),
      onSelectEpisode = SelectEpisodeReference(activeEpisode, activeEpisodeSlug, logicalEpisodeSlug),
      modifier = Modifier.alpha(contentAlpha),
    )
  }
}

/*
 * Renders the now-playing panel as a lazy-list item, faded by contentAlpha. Episode, servers and
 * selected index pass straight to NowPlayingPanel, and a server pick from the panel goes through
 * SelectServerFromNowPlaying, which carries the shared MutableState holders into selectServer.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

/**
 * Plain values are fixed at construction, so showing another episode or server list takes a new
 * instance, while the MutableState fields are shared holders handed on to the selection callback.
 */
internal class NowPlayingItem(
  private val activeEpisode: MovieEpisode?,
  private val servers: List<MovieServer>,
  private val safeServerIndex: Int,
  private val contentAlpha: Float,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
  private val activeServerIndex: MutableState<Int>,
  private val serverMenuOpen: MutableState<Boolean>,
  private val errorServerPickerOpen: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    NowPlayingPanel(
      episode = activeEpisode,
      servers = servers,
      selectedServerIndex = safeServerIndex,
      onSelectServer = SelectServerFromNowPlaying(
        servers = servers,
        activeEpisode = activeEpisode,
        activeEpisodeSlug = activeEpisodeSlug,
        logicalEpisodeSlug = logicalEpisodeSlug,
        activeServerIndex = activeServerIndex,
        serverMenuOpen = serverMenuOpen,
        errorServerPickerOpen = errorServerPickerOpen,
      ),
      modifier = Modifier.alpha(contentAlpha),
    )
  }
}

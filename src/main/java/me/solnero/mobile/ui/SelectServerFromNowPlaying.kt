/*
 * Adapts selectServer to the (Int) -> Unit callback that NowPlayingPanel expects. The server list,
 * active episode and shared state holders are bound at construction, so only the tapped server
 * index arrives at call time.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal class SelectServerFromNowPlaying(
  private val servers: List<MovieServer>,
  private val activeEpisode: MovieEpisode?,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
  private val activeServerIndex: MutableState<Int>,
  private val serverMenuOpen: MutableState<Boolean>,
  private val errorServerPickerOpen: MutableState<Boolean>,
) : (Int) -> Unit {
  /**
   * The index is passed through without being checked against servers.
   */
  override fun invoke(index: Int) {
    selectServer(
      servers = servers,
      activeEpisode = activeEpisode,
      activeEpisodeSlug = activeEpisodeSlug,
      logicalEpisodeSlug = logicalEpisodeSlug,
      activeServerIndex = activeServerIndex,
      serverMenuOpen = serverMenuOpen,
      errorServerPickerOpen = errorServerPickerOpen,
      index = index,
    )
  }
}

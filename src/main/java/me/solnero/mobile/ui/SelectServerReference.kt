/*
 * Wraps selectServer as an (Int) -> Unit, capturing the server list, active episode and the five
 * MutableState holders when built, so a call supplies only the chosen index. It forwards the same
 * fields as SelectServerFromNowPlaying.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal class SelectServerReference(
  private val servers: List<MovieServer>,
  private val activeEpisode: MovieEpisode?,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
  private val activeServerIndex: MutableState<Int>,
  private val serverMenuOpen: MutableState<Boolean>,
  private val errorServerPickerOpen: MutableState<Boolean>,
) : (Int) -> Unit {
  /**
   * Returns nothing; any effect comes from selectServer acting on the captured holders.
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

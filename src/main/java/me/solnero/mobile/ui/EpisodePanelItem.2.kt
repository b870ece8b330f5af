package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

/**
 * Builds the episode panel for one lazy list item, with the shared watch state passed in rather
 * than owned here.
 */
internal class EpisodePanelItem(
  private val servers: List<MovieServer>,
  private val safeServerIndex: Int,
  private val activeEpisode: MovieEpisode?,
  private val contentAlpha: Float,
  private val serverMenuOpen: MutableState<Boolean>,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
  private val activeServerIndex: MutableState<Int>,
  private val errorServerPickerOpen: MutableState<Boolean>,
) : @Composable LazyItemScope.() -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    // Reading serverMenuOpen.value here makes this item recompose when the menu opens or closes.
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

package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.MovieEpisode

/**
 * activeEpisode is fixed at construction; the episode tapped arrives as the argument.
 */
internal class SelectEpisodeReference(
  private val activeEpisode: MovieEpisode?,
  private val activeEpisodeSlug: MutableState<String?>,
  private val logicalEpisodeSlug: MutableState<String?>,
) : (MovieEpisode) -> Unit {
  override fun invoke(episode: MovieEpisode) {
    selectEpisode(activeEpisode, activeEpisodeSlug, logicalEpisodeSlug, episode)
  }
}

/*
 * Saves the chosen movie, episode and server into shared Compose state, then switches
 * currentScreen to "watch".
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode

private class WatchStarter48(
    private val selectedMovieAnalyticsTitle: MutableState<String>,
    private val selectedEpisodeSlug: MutableState<String>,
    private val selectedEpisodeAnalyticsTitle: MutableState<String>,
    private val selectedServerName: MutableState<String>,
    private val currentScreen: MutableState<String>,
) : (MovieDetail, MovieEpisode?, String?) -> Unit {
    override fun invoke(movie: MovieDetail, episode: MovieEpisode?, serverName: String?) {
        selectedMovieAnalyticsTitle.value = movie.name
        // A null episode leaves both the episode slug and its title as empty strings, never null.
        selectedEpisodeSlug.value = episode?.slug.orEmpty()
        selectedEpisodeAnalyticsTitle.value = episode?.displayName.orEmpty()
        // A null serverName is likewise stored as an empty string.
        selectedServerName.value = serverName.orEmpty()
        currentScreen.value = "watch"
    }
}

/*
 * Binds a movie and its current server to onWatch. Calling it with an episode passes all three on,
 * with null as the server name when currentServer is null.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal class EpisodeWatch(
    private val onWatch: (MovieDetail, MovieEpisode, String?) -> Unit,
    private val movie: MovieDetail,
    private val currentServer: MovieServer?,
) : (MovieEpisode) -> Unit {
    override fun invoke(episode: MovieEpisode) {
        onWatch(movie, episode, currentServer?.displayName)
    }
}

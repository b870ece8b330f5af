/*
 * Handler for the hero's primary watch action. It calls onWatch with the movie, the fixed
 * primaryEpisode and the primary server's displayName, or null when there is no server.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal class WatchPrimary(
    private val onWatch: (MovieDetail, MovieEpisode, String?) -> Unit,
    private val movie: MovieDetail,
    private val primaryEpisode: MovieEpisode,
    private val primaryServer: MovieServer?,
) : () -> Unit {
    override fun invoke() {
        onWatch(movie, primaryEpisode, primaryServer?.displayName)
    }
}

/*
 * Forwards each playback progress report to the watch history repository through a five-argument
 * callback.
 */
package me.solnero.mobile

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer
import me.solnero.mobile.data.WatchHistoryRepository

private class WatchProgressRecorder50(
    private val watchHistoryRepository: WatchHistoryRepository,
) : (MovieDetail, MovieEpisode, MovieServer, Long, Long) -> Unit {
    override fun invoke(
        movie: MovieDetail,
        episode: MovieEpisode,
        server: MovieServer,
        position: Long,
        duration: Long,
    ) {
        // All five values pass through unchanged and in order, so this parameter order must match
        // recordProgress.
        watchHistoryRepository.recordProgress(movie, episode, server, position, duration)
    }
}

/*
 * Records a movie view by passing the movie's slug to the reporter when invoked.
 */
package me.solnero.mobile

import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieViewReporter

class RecordMovieView(
    private val reporter: MovieViewReporter,
) : (MovieDetail) -> Unit {
    override fun invoke(movie: MovieDetail) {
        reporter.record(movie.slug)
    }
}

/*
 * A shared MovieDetail callback that ignores the movie it receives.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieDetail

internal object SolneRoWatchScreenNoopDetailCallback : (MovieDetail) -> Unit {
    override fun invoke(movie: MovieDetail) {
    }
}

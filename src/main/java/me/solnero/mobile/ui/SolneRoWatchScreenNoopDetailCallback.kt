package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieDetail

/**
 * No-op callback for a MovieDetail; invoking it does nothing.
 */
internal object SolneRoWatchScreenDetailLambda : (MovieDetail) -> Unit {
    override fun invoke(it: MovieDetail) {
    }
}

/*
 * Binds a movie to a callback, so invoking this passes that movie's slug to the callback.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

internal class RankedMovieOpenAction(
    private val onOpenMovie: (String) -> Unit,
    private val movie: Movie,
) : () -> Unit {
    override fun invoke() {
        onOpenMovie(movie.slug)
    }
}

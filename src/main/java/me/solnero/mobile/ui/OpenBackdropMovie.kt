/*
 * No-argument action that passes the captured movie's slug to onOpenMovie each time it runs.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private class OpenBackdropMovie(
    private val onOpenMovie: (String) -> Unit,
    private val movie: Movie
) : () -> Unit {
    override fun invoke() {
        onOpenMovie(movie.slug)
    }
}

/*
 * Opens a movie by passing only its slug to the wrapped callback.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie

private class OpenMovieAction(
    private val openMovie: (String) -> Unit,
) : (Movie) -> Unit {
    override fun invoke(movie: Movie) {
        openMovie(movie.slug)
    }
}

/*
 * Passes the slug of each received Movie on to openMovie, nothing else.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie

private class MovieOpener32(private val openMovie: (String) -> Unit) : (Movie) -> Unit {
    override fun invoke(movie: Movie) = openMovie(movie.slug)
}

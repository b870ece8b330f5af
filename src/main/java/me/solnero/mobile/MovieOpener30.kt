/*
 * Takes a Movie and forwards only its slug to the openMovie callback.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie

private class MovieOpener30(private val openMovie: (String) -> Unit) : (Movie) -> Unit {
    override fun invoke(movie: Movie) = openMovie(movie.slug)
}

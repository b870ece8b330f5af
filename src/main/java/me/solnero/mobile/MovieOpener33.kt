/*
 * Adapts a slug-taking openMovie callback so callers can hand it a Movie.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie

private class MovieOpener33(private val openMovie: (String) -> Unit) : (Movie) -> Unit {
    override fun invoke(movie: Movie) = openMovie(movie.slug)
}

/*
 * Keys a movie by its stableId with a backdrop- prefix, e.g. backdrop-42.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private object BackdropMovieKey : (Movie) -> Any {
    override fun invoke(movie: Movie): Any = "backdrop-${movie.stableId}"
}

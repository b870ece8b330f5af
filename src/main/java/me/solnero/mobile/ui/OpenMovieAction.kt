/*
 * Passes the given movie to the supplied open-movie callback and does nothing else.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private fun OpenMovieAction(onOpenMovie: (Movie) -> Unit, movie: Movie) {
                        onOpenMovie(movie)
                    }

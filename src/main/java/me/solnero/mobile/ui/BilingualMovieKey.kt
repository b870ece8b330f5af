/*
 * The key includes the index, so the same movie at positions 0 and 3 gets distinct keys.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private object BilingualMovieKey : (Int, Movie) -> Any {
    override fun invoke(index: Int, movie: Movie): Any = "bilingual-$index-${movie.stableId}"
}

/*
 * Turns an (index, movie) key function into an index-only key lookup over a movie list.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private class RankedMovieItemKey(
    private val key: (Int, Movie) -> Any,
    private val items: List<Movie>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

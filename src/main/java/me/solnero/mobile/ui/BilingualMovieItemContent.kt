/*
 * Draws the list item at a given index as a BilingualMovieCard and hands onOpenMovie to the card.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.Movie

private class BilingualMovieItemContent(
    private val items: List<Any?>,
    private val onOpenMovie: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the item at this index is not a Movie.
        val movie = items[index] as Movie
        BilingualMovieCard(movie, onOpenMovie)
    }
}

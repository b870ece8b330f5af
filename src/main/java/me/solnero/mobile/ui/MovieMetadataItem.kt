/*
 * Lazy list item that draws DetailMetadata for the held movie. The item scope argument is not
 * used.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.MovieDetail

internal class MovieMetadataItem(
    private val movie: MovieDetail,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DetailMetadata(movie = movie)
    }
}

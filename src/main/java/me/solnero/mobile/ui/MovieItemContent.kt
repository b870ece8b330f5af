package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.Movie

// Row content for the movie at the given index of the search results.
private fun MovieItemContent(items: List<Movie>, onOpenMovie: (Movie) -> Unit): @Composable LazyItemScope.(Int) -> Unit = {
            val movie = items[it]
            SearchMovieRow(
                movie = movie,
                onClick = { onOpenMovie(movie) }
            )
        }

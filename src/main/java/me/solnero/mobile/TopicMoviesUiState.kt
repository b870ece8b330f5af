/*
 * Snapshot of a topic movie screen: its slug, whether it is loading, the loaded topic and movies,
 * or an error.
 */
package me.solnero.mobile

import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieTopic

data class TopicMoviesUiState(
    val slug: String = "",
    val loading: Boolean = false,
    val topic: MovieTopic? = null,
    val items: List<Movie> = emptyList(),
    val errorMessage: String? = null,
)

/*
 * Holds the movie detail screen's slug, loading flag, loaded movie and error message.
 */
package me.solnero.mobile

import me.solnero.mobile.data.MovieDetail

data class MovieDetailUiState(
    val slug: String = "",
    val loading: Boolean = false,
    val movie: MovieDetail? = null,
    val errorMessage: String? = null,
)

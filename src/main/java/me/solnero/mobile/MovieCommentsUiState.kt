/*
 * Holds comment list state for one movie, including in-flight load, submit and reaction flags.
 */
package me.solnero.mobile

import me.solnero.mobile.data.MovieComment

data class MovieCommentsUiState(
    val movieSlug: String = "",
    val loading: Boolean = false,
    val submitting: Boolean = false,
    val reactingIds: Set<String> = emptySet(),
    val items: List<MovieComment> = emptyList(),
    val errorMessage: String? = null,
)

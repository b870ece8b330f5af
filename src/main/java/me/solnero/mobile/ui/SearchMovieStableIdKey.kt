/*
 * Maps a movie to its stableId, for use as a stable item key.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private val SearchMovieStableIdKey: (Movie) -> Any = { it.stableId }

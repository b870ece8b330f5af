/*
 * Groups a list of movie episodes under one display label.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieEpisode

data class EpisodeBatch(
    val label: String,
    val episodes: List<MovieEpisode>,
)

/*
 * Pairs one topic with its movies; neither field is nullable or has a default.
 */
package me.solnero.mobile.data

data class TopicMoviesResult(
    val topic: MovieTopic,
    val items: List<Movie>,
)

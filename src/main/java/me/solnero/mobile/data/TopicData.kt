/*
 * Carries a list of topics, a single topic, or neither, since both are nullable.
 */
package me.solnero.mobile.data

data class TopicData(
    val items: List<MovieTopic>? = null,
    val item: MovieTopic? = null,
)

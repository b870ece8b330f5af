/*
 * Wraps topic data together with a status string, and either may be null.
 */
package me.solnero.mobile.data

data class TopicResponse(
    val status: String? = null,
    val data: TopicData? = null,
)

/*
 * Body for submitting a movie request; only the movie name is required.
 */
package me.solnero.mobile.data

data class CreateMovieRequest(
    val movieName: String,
    val referenceUrl: String? = null,
    val description: String? = null
)

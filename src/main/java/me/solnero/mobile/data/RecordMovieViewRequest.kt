/*
 * Request body that names the movie slug for a view record.
 */
package me.solnero.mobile.data

data class RecordMovieViewRequest(
  val slug: String,
)

/*
 * Response wrapper pairing a status string with an optional view-recording result.
 */
package me.solnero.mobile.data

data class RecordMovieViewEnvelope(
  val status: String = "",
  val data: RecordMovieViewResult? = null,
)

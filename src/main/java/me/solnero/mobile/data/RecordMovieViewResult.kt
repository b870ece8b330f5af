/*
 * Result of recording a movie view, where skipped defaults to false.
 */
package me.solnero.mobile.data

data class RecordMovieViewResult(val skipped: Boolean = false)

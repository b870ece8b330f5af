/*
 * Nests MovieRequestsData under a data field, which defaults to an empty item list.
 */
package me.solnero.mobile.data

data class MovieRequestsEnvelope(
    val data: MovieRequestsData = MovieRequestsData(),
)

/*
 * Wraps a status string and optional movie list data, both null by default.
 */
package me.solnero.mobile.data

data class MovieListResponse(
    val status: String? = null,
    val data: MovieListData? = null,
)

/*
 * Holds two movie ranking lists, lively and favorite, each empty by default.
 */
package me.solnero.mobile.data

data class HomeCommentRankings(
    val livelyMovies: List<HomeMovieRanking> = emptyList(),
    val favoriteMovies: List<HomeMovieRanking> = emptyList(),
)

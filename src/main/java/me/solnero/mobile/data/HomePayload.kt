/*
 * Holds everything the home screen shows: movie rows, topics, comments, comment rankings, sections
 * and site settings.
 */
package me.solnero.mobile.data

data class HomePayload(
  val heroMovies: List<Movie>,
  val latestMovies: List<Movie>,
  val bilingualMovies: List<Movie>,
  val topics: List<MovieTopic>,
  val comments: List<HomeComment>,
  val commentRankings: HomeCommentRankings,
  val sections: List<MovieSection>,
  val settings: HomeSettings
)

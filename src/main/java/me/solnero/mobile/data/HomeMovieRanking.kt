/*
 * Holds one movie's ranking entry: name, slug, images, comment and favorite counts, and trend.
 */
package me.solnero.mobile.data

data class HomeMovieRanking(
  val name: String = "",
  val slug: String = "",
  val posterUrl: String? = null,
  val thumbUrl: String? = null,
  val commentCount: Int = 0,
  val favoriteCount: Int = 0,
  val trend: String = "flat"
)

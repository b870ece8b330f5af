/*
 * One favorite: its id, the time it was favorited as text, and the movie.
 */
package me.solnero.mobile.data

data class FavoriteEntry(
    val id: String = "",
    val favoritedAt: String = "",
    val movie: Movie = Movie()
)

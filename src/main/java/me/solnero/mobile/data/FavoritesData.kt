/*
 * Holds a list of favorite entries, which is empty unless one is given.
 */
package me.solnero.mobile.data

data class FavoritesData(
    val items: List<FavoriteEntry> = emptyList(),
)

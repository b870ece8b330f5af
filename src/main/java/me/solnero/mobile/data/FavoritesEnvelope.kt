/*
 * Wraps FavoritesData under a data field; with no argument it holds an empty FavoritesData.
 */
package me.solnero.mobile.data

data class FavoritesEnvelope(
    val data: FavoritesData = FavoritesData(),
)

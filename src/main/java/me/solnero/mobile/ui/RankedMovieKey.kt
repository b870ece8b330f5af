/*
 * Builds string keys from the prefix, index and stableId, so prefix "fav", index 2 and stableId 9
 * give "fav-2-9".
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

internal class RankedMovieKey(
    private val keyPrefix: String,
) : (Int, Movie) -> Any {
    override fun invoke(
        index: Int,
        item: Movie,
    ): Any = "$keyPrefix-$index-${item.stableId}"
}

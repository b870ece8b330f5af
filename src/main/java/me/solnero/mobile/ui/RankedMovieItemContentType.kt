package me.solnero.mobile.ui

import me.solnero.mobile.data.Movie

private class RankedMovieItemContentType(
    private val items: List<Movie>,
) : (Int) -> Any? {
    // Default content type: the item is read but no type is assigned.
    override fun invoke(index: Int): Any? {
        // Out-of-range indices throw here, as in the key lookup.
        items[index]
        return null
    }
}

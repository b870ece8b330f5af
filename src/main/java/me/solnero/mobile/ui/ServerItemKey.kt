package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieServer

// Resolves the lazy list key for the server at the given index.
internal class ServerItemKey(
    private val key: (Int, MovieServer) -> Any,
    private val items: List<MovieServer>,
) : (Int) -> Any {
    /**
     * index must lie in 0 until items.size, or the list lookup throws.
     */
    override fun invoke(index: Int): Any =
        key(index, items[index])
}

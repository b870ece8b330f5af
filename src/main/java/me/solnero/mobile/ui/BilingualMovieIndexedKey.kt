/*
 * Maps an index to a key computed from both that index and its item.
 */
package me.solnero.mobile.ui

private class BilingualMovieIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

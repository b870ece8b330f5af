/*
 * Looks up the item at an index and returns its content type.
 */
package me.solnero.mobile.ui

private class SolneRoDownloadsItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

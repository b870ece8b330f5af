/*
 * Returns null for every item, so items get no content type.
 */
package me.solnero.mobile.ui

private object BackdropMovieNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

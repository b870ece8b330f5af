/*
 * Returns null for every item, so items get no content type.
 */
package me.solnero.mobile.ui

private object ContinueWatchingNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

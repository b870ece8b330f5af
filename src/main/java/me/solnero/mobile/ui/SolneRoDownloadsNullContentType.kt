/*
 * Gives every item a null content type, so all rows share one.
 */
package me.solnero.mobile.ui

private object SolneRoDownloadsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

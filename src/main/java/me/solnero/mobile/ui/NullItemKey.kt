package me.solnero.mobile.ui

/**
 * Maps every item to null. Its type fits the content type slot of ItemContentTypeAt.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

package me.solnero.mobile.ui

/**
 * Maps every item to null. Its type fits the content type slot of ItemContentTypeAt.
 * A null key makes the lazy list fall back to keying by position.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

package me.solnero.mobile.ui

/**
 * A null key makes the lazy list fall back to keying by position.
 */
private val NullItemKey: (Any?) -> Any? = { null }

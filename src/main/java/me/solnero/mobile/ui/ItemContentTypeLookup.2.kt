package me.solnero.mobile.ui

// Maps an item index to the content type of the item at that index.
private fun ItemContentTypeLookup(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = {
                contentType(items[it])
            }

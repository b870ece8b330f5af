package me.solnero.mobile.ui

// Maps an item index to the key of the item at that index.
private fun ItemKeyLookup(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = {
                key(items[it])
            }

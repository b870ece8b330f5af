package me.solnero.mobile.ui

private class ItemContentTypeLookup(
    private val items: List<EpisodeBatch>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws on an out-of-range index, then gives every row one shared content type.
        items[index]
        return null
    }
}

// Maps an item index to the content type of the item at that index.
private fun ItemContentTypeLookup(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = {
                contentType(items[it])
            }

package me.solnero.mobile.ui

private class ItemKeyLookup(
    private val key: (index: Int, items: EpisodeBatch) -> Any,
    private val items: List<EpisodeBatch>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Indexes items directly, so an index past the list end throws.
        return key(index, items[index])
    }
}

// Maps an item index to the key of the item at that index.
private fun ItemKeyLookup(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = {
                key(items[it])
            }

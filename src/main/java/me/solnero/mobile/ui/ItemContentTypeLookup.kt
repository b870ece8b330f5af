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

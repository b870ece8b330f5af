package me.solnero.mobile.ui

private class BilingualMovieNoContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read only for its index check; items carry no content type.
        items[index]
        // Null for every item, so all bilingual cards share one type.
        return null
    }
}

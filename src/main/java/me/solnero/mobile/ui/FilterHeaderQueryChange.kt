/*
 * Maps each typed query to a copy of filters with keyword replaced, passed to onChange.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.MovieFilters

private class FilterHeaderQueryChange(
    private val onChange: (MovieFilters) -> Unit,
    private val filters: MovieFilters,
) : (String) -> Unit {
    override fun invoke(query: String) {
        onChange(filters.copy(keyword = query))
    }
}

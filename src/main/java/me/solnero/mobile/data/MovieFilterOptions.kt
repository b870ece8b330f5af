/*
 * Holds the category and country choices offered for filtering, both empty by default.
 */
package me.solnero.mobile.data

data class MovieFilterOptions(
    val categories: List<Taxonomy> = emptyList(),
    val countries: List<Taxonomy> = emptyList()
)

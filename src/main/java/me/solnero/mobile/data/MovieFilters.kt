/*
 * Holds search and filter criteria: the strings default to empty and the two flags to null, except
 * sorting, which defaults to modified.time in descending order.
 */
package me.solnero.mobile.data

data class MovieFilters(
    val keyword: String = "",
    val category: String = "",
    val country: String = "",
    val year: String = "",
    val sortLang: String = "",
    val movieKind: String = "",
    val status: String = "",
    val format: String = "",
    val sortField: String = "modified.time",
    val sortType: String = "desc",
    val isHot: Boolean? = null,
    val songNgu: Boolean? = null
)

/*
 * Describes one homepage slider query: a required heading plus optional filter and sort fields,
 * each defaulting to null when not given.
 */
package me.solnero.mobile.data

data class HomepageSliderQueryConfig(
    val heading: String,
    val keyword: String? = null,
    val country: String? = null,
    val category: String? = null,
    val year: String? = null,
    val sortLang: String? = null,
    val sortField: String? = null,
    val sortType: String? = null,
    val status: String? = null,
    val movieKind: String? = null,
    val format: String? = null
)

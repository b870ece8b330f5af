/*
 * Describes one movie section: a heading, its list of movies, and nullable filter and sort fields
 * that all default to null.
 */
package me.solnero.mobile.data

data class MovieSection(
    val heading: String = "Phim",
    val sliderUi: String? = null,
    val items: List<Movie> = emptyList(),
    val keyword: String? = null,
    val country: String? = null,
    val category: String? = null,
    val year: String? = null,
    val sortLang: String? = null,
    val sortField: String? = null,
    val sortType: String? = null,
    val status: String? = null,
    val movieKind: String? = null,
    val format: String? = null,
    val isHot: Boolean? = null,
    val songNgu: Boolean? = null,
)

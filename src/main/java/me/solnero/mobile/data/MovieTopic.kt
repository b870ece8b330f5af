/*
 * Groups movies by their slugs; every field has a default, so it can be built with no arguments.
 */
package me.solnero.mobile.data

data class MovieTopic(
    val id: String = "",
    val name: String = "",
    val slug: String = "",
    val imageUrl: String? = null,
    val movieSlugs: List<String>? = null,
    val isActive: Boolean = true,
    val sortOrder: Int = 0
)

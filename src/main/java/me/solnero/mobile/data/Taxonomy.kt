/*
 * Pairs a display name with a slug, while the id may be null.
 */
package me.solnero.mobile.data

data class Taxonomy(
    val id: String? = null,
    val name: String = "",
    val slug: String = "",
)

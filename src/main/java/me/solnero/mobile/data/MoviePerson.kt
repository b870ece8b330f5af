/*
 * Holds one optional name, which is null when built without arguments.
 */
package me.solnero.mobile.data

data class MoviePerson(
    val name: String? = null,
)

/*
 * Carries a single status string for a favorite change, empty by default.
 */
package me.solnero.mobile.data

data class FavoriteMutationResponse(
    val status: String = ""
)

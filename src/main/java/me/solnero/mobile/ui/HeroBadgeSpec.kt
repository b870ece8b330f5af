/*
 * Badge label plus a flag that defaults to not highlighted.
 */
package me.solnero.mobile.ui

internal data class HeroBadgeSpec(
    val label: String,
    val highlighted: Boolean = false
)

/*
 * Trims and uppercases an A–Z key. Anything other than one letter, "#" or "ALL" becomes "ALL".
 */
package me.solnero.mobile

internal fun normalizeAzKey(value: String): String =
    value.trim().uppercase().takeIf { it == "#" || it == "ALL" || it.matches(Regex("^[A-Z]$")) } ?: "ALL"

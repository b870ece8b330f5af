/*
 * Folds Vietnamese text into lowercase ASCII search words, which can be joined with hyphens as a
 * slug.
 */
package me.solnero.mobile

import java.text.Normalizer
import java.util.Locale

fun normalizeVietnameseSearchText(value: String): String {
    // đ has no NFD decomposition, so it is mapped by hand; "Đà Nẵng" becomes "da nang".
    val withAsciiVietnamese = value
        .replace('đ', 'd')
        .replace('Đ', 'D')
    val decomposed = Normalizer.normalize(withAsciiVietnamese, Normalizer.Form.NFD)
    return decomposed
        .replace(Regex("\\p{M}+"), "")
        .lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9]+"), " ")
        .trim()
}

fun vietnameseSearchSlug(value: String): String {
    return normalizeVietnameseSearchText(value)
        .replace(Regex("\\s+"), "-")
}

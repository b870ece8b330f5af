package me.solnero.mobile.data

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

private fun parseServerTimestamp(value: String): Long? {
    if (value.isBlank()) return null
    // The millisecond form is tried first; a value without millis fails it and falls through to
    // the seconds-only pattern.
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX"
    )
    for (pattern in patterns) {
        try {
            val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
                isLenient = false
            }
            return formatter.parse(value)?.time ?: continue
        } catch (e: Throwable) {
            // Not in this pattern; try the next one.
        }
    }
    // Input that neither pattern can parse yields null instead of throwing.
    return null
}

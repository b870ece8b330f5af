/*
 * Turns provider server labels into stable slug codes and comparison keys, matches a saved server
 * choice back to a MovieServer, and builds and reads watch paths. parseMovieServerIdentity picks a
 * provider and server name from a label, then slugs both and classifies the track through
 * canonicalServerIdentity. matchesStoredServer prefers saved codes and falls back to canonical
 * names. canonicalWatchPath and providerCodeFromWatchPath encode and decode the same segment
 * layout.
 */
package me.solnero.mobile.data

import java.net.URLDecoder
import java.net.URLEncoder
import java.text.Normalizer
import java.util.Locale

fun canonicalServerIdentity(value: String?): String {
    // Null input becomes empty. NFD splits accented letters into a base letter plus combining
    // marks so they can be stripped, and Locale.ROOT keeps lowercasing independent of the device
    // locale.
    val normalized = Normalizer.normalize(value.orEmpty(), Normalizer.Form.NFD)
    val withoutMarks = normalized
        .replace(Regex(""), "")
        .lowercase(Locale.ROOT)
    val spaced = withoutMarks
        .replace(Regex(""), " ")
        .trim()
    if (spaced.isBlank()) return ""
    val tokens = spaced.split(Regex("")).toMutableList()
    // Only the first token is rewritten, so provider aliases are unified while the rest of the
    // label is kept.
    when (tokens.firstOrNull()) {
        "",
        "" -> tokens[0] = ""
        "" -> tokens[0] = ""
        "nguonc" -> tokens[0] = ""
    }
    return tokens.joinToString(" ")
}

fun parseMovieServerIdentity(serverName: String): MovieServerIdentity {
    val compact = serverName.replace(Regex(""), " ").trim()
    val language = Regex("")
        .find(compact)
        ?.groupValues
        ?.getOrNull(1)
        ?.trim()
    val (providerName, normalizedName) = when {
        compact.startsWith("OPhim", ignoreCase = true) ->
            "OPhim" to (language ?: "")
        compact.startsWith("", ignoreCase = true) ->
            "" to (language ?: "")
        compact.startsWith("", ignoreCase = true) ->
            "NguonC" to (language ?: "")
        compact.equals("", ignoreCase = true) ||
            compact.equals("", ignoreCase = true) ->
            "" to ""
        else -> {
            // Any unrecognised label is treated as KKPhim, with a leading "#" dropped.
            val normalized = compact.removePrefix("#").trim().ifBlank { "" }
            "KKPhim" to normalized
        }
    }
    return MovieServerIdentity(
        providerCode = movieServerCodeFromName(providerName),
        serverCode = movieServerCodeFromName(normalizedName),
        trackType = classifyMovieServerTrack(normalizedName),
    )
}

fun MovieServer.matchesStoredServer(
    savedName: String?,
    savedProviderCode: String? = null,
    savedServerCode: String? = null,
): Boolean {
    val providerCode = savedProviderCode?.trim().orEmpty()
    val serverCode = savedServerCode?.trim().orEmpty()
    // A saved server code wins when it matches ignoring case; a blank saved provider code accepts
    // any provider.
    if (
        serverCode.isNotBlank() &&
        stableServerCode.equals(serverCode, ignoreCase = true) &&
        (providerCode.isBlank() || stableProviderCode.equals(providerCode, ignoreCase = true))
    ) {
        return true
    }
    val savedName = canonicalServerIdentity(savedName)
    // A blank canonical saved name never matches, even against a blank server name.
    if (savedName.isBlank()) return false
    return canonicalServerIdentity(rawName) == savedName ||
        canonicalServerIdentity(displayName) == savedName
}

fun canonicalWatchPath(
    movieSlug: String,
    episodeSlug: String,
    providerCode: String,
    serverCode: String? = null,
): String {
    val path = listOf("", movieSlug, episodeSlug, providerCode)
        .joinToString("/", prefix = "/") { encodeWatchPathSegment(it) }
    val normalizedServerCode = serverCode?.trim().orEmpty()
    // A blank or null server code leaves out the query string entirely.
    return if (normalizedServerCode.isBlank()) {
        path
    } else {
        "$path?server=${encodeWatchPathSegment(normalizedServerCode)}"
    }
}

fun providerCodeFromWatchPath(watchPath: String?): String? {
    val parts = watchPath
        ?.substringBefore('?')
        ?.split('/')
        ?.filter(String::isNotBlank)
        .orEmpty()
    // Blank parts are dropped, so the leading "/" adds none and parts[3] is the provider segment
    // written by canonicalWatchPath. A blank decoded value yields null.
    if (parts.size >= 4 && parts.firstOrNull() == "") {
        return URLDecoder.decode(parts[3], "UTF-8").takeIf(String::isNotBlank)
    }
    return null
}

private fun movieServerCodeFromName(value: String): String {
    // NFD does not decompose 'đ', so it is mapped to 'd' by hand first; an empty slug falls back
    // to "server-1".
    val normalized = Normalizer.normalize(
        value.replace('đ', 'd').replace('Đ', 'D'),
        Normalizer.Form.NFD,
    )
    return normalized
        .replace(Regex(""), "")
        .lowercase(Locale.ROOT)
        .trim()
        .replace(Regex(""), "-")
        .trim('-')
        .ifBlank { "server-1" }
}

private fun classifyMovieServerTrack(value: String): String {
    val normalized = canonicalServerIdentity(value)
    val words = normalized.split(' ').toSet()
    // Checks run in order, so a label containing both "thuyet minh" and "vietsub" is classed as
    // "voice". The words set makes "sub" match only as a whole word.
    return when {
        normalized.contains("thuyet minh") -> "voice"
        normalized.contains("long tieng") -> ""
        normalized.contains("vietsub") ||
            normalized.contains("") ||
            "sub" in words -> "sub"
        else -> "other"
    }
}

/**
 * URLEncoder does form encoding and writes spaces as "+", which is rewritten to %20 for use in a
 * path.
 */
internal fun encodeWatchPathSegment(value: String): String = URLEncoder.encode(value, "UTF-8")
    .replace("+", "%20")
    .replace("", "~", ignoreCase = true)

/*
 * Reduces a link string to a same-site path and parses that path into a SiteLinkTarget. Segments
 * are URL-decoded, and a value is used only if it passes isSlug. The private helpers do the query
 * lookup, the decoding and the slug check.
 */
package me.solnero.mobile

import java.net.URLDecoder

/**
 * Paths starting with "//" or "/\" are scheme-relative and could name another host, so only
 * single-slash paths pass; null, blank or relative input yields null.
 */
fun notificationSitePath(link: String?): String? {
    val path = link?.trim().orEmpty()
    return path.takeIf {
        it.startsWith("/") && !it.startsWith("//") && !it.startsWith("/\\")
    }
}

fun siteLinkTarget(path: String): SiteLinkTarget? {
    val withoutFragment = path.substringBefore('#')
    val pathname = withoutFragment.substringBefore('?')
    // Blank pieces from leading, trailing or doubled slashes are dropped before decoding, so
    // "/phim//abc/" gives ["phim", "abc"].
    val segments = pathname.split('/').filter { it.isNotBlank() }.map { it.decodeSegment() }
    val movieSlug = segments.getOrNull(1)?.takeIf { it.isSlug() } ?: return null
    return when {
        segments.firstOrNull() == "phim" && segments.size == 2 -> SiteLinkTarget.MovieDetail(movieSlug)
        segments.firstOrNull() == "" -> {
            if (segments.size > 4) return null
            // Episode comes from the third path segment, or from the query string when absent.
            val episodeSlug = segments.getOrNull(2)
                ?: withoutFragment.substringAfter('?', "").queryParameter("")
            val safeEpisodeSlug = episodeSlug?.takeIf { it.isSlug() }.orEmpty()
            SiteLinkTarget.Watch(movieSlug = movieSlug, episodeSlug = safeEpisodeSlug)
        }
        else -> null
    }
}

private fun String.queryParameter(name: String): String? {
    return split('&')
        .firstOrNull { it.substringBefore('=') == name }
        ?.substringAfter('=', "")
        ?.decodeSegment()
}

/**
 * URLDecoder throws on malformed percent escapes, and then the raw text is kept; its '%' then
 * fails isSlug.
 */
private fun String.decodeSegment(): String {
    return runCatching { URLDecoder.decode(this, Charsets.UTF_8.name()) }
        .getOrDefault(this)
}

private fun String.isSlug(): Boolean {
    return length in 1..240 && all { it.isLetterOrDigit() || it == '-' || it == '_' }
}

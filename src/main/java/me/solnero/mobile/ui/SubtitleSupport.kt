/*
 * Picks, downloads and parses subtitle tracks for mobile playback, and finds the text to show at a
 * given playback position. loadMobileSubtitles calls selectMobileSubtitleTracks, then fetches the
 * primary and secondary tracks in parallel. Each fetch tries the resolved URLs in order over HTTP
 * on the IO dispatcher, caps the body size, and decodes the bytes by BOM or Content-Type charset.
 * It then hands the text to the ASS parser or the timed-text parser. Both parsers clean the cue
 * text and return cues sorted by start, which the binary search in activeMobileSubtitleText
 * depends on. normalizeMobileSubtitleMode then lowers the requested mode to what actually loaded.
 */
package me.solnero.mobile.ui

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import me.solnero.mobile.data.DomainConfigRepository
import me.solnero.mobile.data.RuntimeDomainConfig
import me.solnero.mobile.data.SubtitleTrack
import me.solnero.mobile.data.isFirstPartyHost
import me.solnero.mobile.data.resolveFirstPartySubtitleUrls

/**
 * Chooses at most two distinct tracks: a primary shown alone and a secondary for dual mode. The
 * secondary is null when only one usable track exists.
 */
internal fun selectMobileSubtitleTracks(tracks: List<SubtitleTrack>): MobileSubtitleTrackSelection {
    // Drops tracks with blank URLs and keeps only the first track for each trimmed URL, so two
    // entries pointing at the same file never fill both slots.
    val unique = tracks.filter { it.url.isNotBlank() }.distinctBy { it.url.trim() }
    if (unique.isEmpty()) return MobileSubtitleTrackSelection(null, null)

    // Primary preference order: the first Vietnamese track, then the first track flagged default,
    // then simply the first remaining track.
    val primary = unique.firstOrNull(::isVietnameseMobileSubtitle)
        ?: unique.firstOrNull { it.isDefault }
        ?: unique.first()
    // Identity comparison keeps the secondary a different track object from the primary. An
    // English track is preferred; otherwise any other track is used.
    val secondary = unique.firstOrNull { it !== primary && isEnglishMobileSubtitle(it) }
        ?: unique.firstOrNull { it !== primary }
    return MobileSubtitleTrackSelection(primary = primary, secondary = secondary)
}

/**
 * Returns an empty LoadedMobileSubtitles when no track has a usable URL. Load failures never throw
 * from here, except cancellation, because each load goes through loadMobileSubtitleOrEmpty.
 */
internal suspend fun loadMobileSubtitles(tracks: List<SubtitleTrack>): LoadedMobileSubtitles {
    val selection = selectMobileSubtitleTracks(tracks)
    val primaryTrack = selection.primary ?: return LoadedMobileSubtitles()

    // coroutineScope makes both async loads children of this call, so cancelling the caller
    // cancels both downloads.
    return coroutineScope {
        val primary = async { loadMobileSubtitleOrEmpty(primaryTrack) }
        val secondary = selection.secondary?.let { async { loadMobileSubtitleOrEmpty(it) } }
        val primaryCues = primary.await()
        val secondaryCues = secondary?.await().orEmpty()
        // If the primary yields no cues but the secondary does, the secondary is promoted to
        // primary with no secondary at all, so single-track mode still shows something. The null
        // check lets the compiler smart-cast selection.secondary.
        if (primaryCues.isEmpty() && secondaryCues.isNotEmpty() && selection.secondary != null) {
            LoadedMobileSubtitles(
                primaryLabel = selection.secondary.label,
                primary = secondaryCues,
            )
        } else {
            LoadedMobileSubtitles(
                primaryLabel = primaryTrack.label,
                primary = primaryCues,
                secondaryLabel = selection.secondary?.label.orEmpty(),
                secondary = secondaryCues,
            )
        }
    }
}

/**
 * Examples: DUAL with only primary cues becomes VIETNAMESE; any mode with no primary cues becomes
 * OFF; OFF always stays OFF.
 */
internal fun normalizeMobileSubtitleMode(
    requested: MobileSubtitleMode,
    loaded: LoadedMobileSubtitles,
): MobileSubtitleMode = when {
    requested == MobileSubtitleMode.OFF -> MobileSubtitleMode.OFF
    !loaded.hasPrimary -> MobileSubtitleMode.OFF
    requested == MobileSubtitleMode.DUAL && !loaded.hasSecondary -> MobileSubtitleMode.VIETNAMESE
    else -> requested
}

/**
 * Returns the text of every cue whose half-open range [startMs, endMs) contains positionMs, joined
 * by newlines, or an empty string if none. Requires cues sorted by startMs.
 */
internal fun activeMobileSubtitleText(cues: List<MobileSubtitleCue>, positionMs: Long): String {
    if (cues.isEmpty()) return ""
    // Binary search for the index of the first cue that starts after positionMs.
    var upperBound = 0
    var high = cues.size
    // After the loop, upperBound is the number of cues with startMs <= positionMs. For starts 0,
    // 1000 and 2000 at position 1500 it ends at 2, so only cues 0 and 1 can be active.
    while (upperBound < high) {
        val mid = (upperBound + high) ushr 1
        if (cues[mid].startMs <= positionMs) upperBound = mid + 1 else high = mid
    }
    // Zero means every cue starts after positionMs, so nothing can be showing yet.
    if (upperBound <= 0) return ""
    // Only the last 32 cues that have already started are checked for overlap; a cue that started
    // earlier than that window is not considered even if it is still running.
    val startIndex = (upperBound - 32).coerceAtLeast(0)
    return (startIndex..upperBound - 1).asSequence()
        .map { cues[it] }
        .filter { positionMs in it.startMs until it.endMs }
        .joinToString("\n") { it.text }
}

/**
 * Uses the ASS parser when the raw text has an [Events] section (any case) or when the normalized
 * format name matches; everything else goes to the blank-line-separated timed-text parser.
 */
internal fun parseMobileSubtitleText(raw: String, format: String = "unknown"): List<MobileSubtitleCue> {
    val normalizedFormat = format.trim().lowercase()
    return if (normalizedFormat == "" || normalizedFormat == "" || raw.contains("[Events]", ignoreCase = true)) {
        parseMobileAss(raw)
    } else {
        parseMobileTimedText(raw)
    }
}

/**
 * CancellationException is rethrown so coroutine cancellation still propagates. Every other
 * failure, including an oversized file, becomes an empty cue list.
 */
private suspend fun loadMobileSubtitleOrEmpty(track: SubtitleTrack): List<MobileSubtitleCue> {
    return try {
        loadMobileSubtitle(track)
    } catch (error: CancellationException) {
        throw error
    } catch (error: MobileSubtitleTooLargeException) {
        emptyList()
    } catch (_: Exception) {
        emptyList()
    }
}

/**
 * Tries each resolved URL in turn and returns the first non-empty result. An empty result or a
 * generic error moves on to the next URL. An oversized file is rethrown and stops all remaining
 * attempts. The call returns an empty list when no URL yields cues.
 */
private suspend fun loadMobileSubtitle(track: SubtitleTrack): List<MobileSubtitleCue> {
    val config = DomainConfigRepository.current
    return resolveFirstPartySubtitleUrls(track.url, config).firstNotNullOfOrNull { resolvedUrl ->
        try {
            loadMobileSubtitleFromUrl(track, resolvedUrl, config).takeIf { it.isNotEmpty() }
        } catch (error: CancellationException) {
            throw error
        } catch (error: MobileSubtitleTooLargeException) {
            throw error
        } catch (_: Exception) {
            null
        }
    } ?: emptyList()
}

private suspend fun loadMobileSubtitleFromUrl(
    track: SubtitleTrack,
    resolvedUrl: String,
    config: RuntimeDomainConfig,
): List<MobileSubtitleCue> = withContext(Dispatchers.IO) {
    // Checked before any network work, so a load cancelled while waiting for the IO dispatcher
    // does not open a connection.
    currentCoroutineContext().ensureActive()
    val uri = URI(resolvedUrl)
    // A URL with no scheme gives a null scheme, which fails both checks. The require then throws
    // IllegalArgumentException, which loadMobileSubtitle treats as a failed URL.
    if (!uri.scheme.equals("http", ignoreCase = true) && !uri.scheme.equals("https", ignoreCase = true)) {
        require(false) { "Unsupported subtitle URL scheme" }
    }
    val connection = (URL(resolvedUrl).openConnection() as HttpURLConnection).apply {
        connectTimeout = MobileSubtitleConnectTimeoutMs
        readTimeout = MobileSubtitleReadTimeoutMs
        instanceFollowRedirects = true
        mobileSubtitleRequestHeaders(resolvedUrl, config).forEach { (name, value) ->
            setRequestProperty(name, value)
        }
    }
    try {
        val status = connection.responseCode
        // A non-2xx status yields an empty list instead of an exception, which also makes
        // loadMobileSubtitle try the next URL.
        if (status !in 200..299) return@withContext emptyList()
        // This checks the declared length up front. contentLengthLong is -1 when the length is
        // unknown, which passes here, so the running total in the read loop enforces the cap as
        // well.
        if (connection.contentLengthLong > MobileSubtitleMaxBytes) throw MobileSubtitleTooLargeException()
        connection.inputStream.buffered().use { input ->
            val expectedLength = connection.contentLengthLong.takeIf { it in 1..MobileSubtitleMaxBytes.toLong() }
            // The buffer is pre-sized to the declared length only when that length is between 1
            // byte and the cap; otherwise it starts at 8 KiB and grows.
            val output = ByteArrayOutputStream(expectedLength?.toInt() ?: 8 * 1024)
            val buffer = ByteArray(8 * 1024)
            var totalBytes = 0
            while (true) {
                // Checked on every chunk so a cancelled load stops reading a slow stream, instead
                // of waiting until the read timeout.
                currentCoroutineContext().ensureActive()
                val read = input.read(buffer)
                if (read < 0) break
                totalBytes += read
                if (totalBytes > MobileSubtitleMaxBytes) throw MobileSubtitleTooLargeException()
                output.write(buffer, 0, read)
            }
            currentCoroutineContext().ensureActive()
            parseMobileSubtitleText(
                raw = decodeMobileSubtitleBytes(output.toByteArray(), connection.contentType),
                format = track.format,
            )
        }
    } finally {
        // Runs on every exit path, including the early empty return, the size exception and
        // cancellation, so the connection is always released.
        connection.disconnect()
    }
}

/**
 * Builds the request headers for a subtitle URL: a browser-like User-Agent and Accept list, a
 * default Referer on the web base, and host-specific changes. The linked map keeps the headers in
 * insertion order.
 */
internal fun mobileSubtitleRequestHeaders(
    url: String,
    config: RuntimeDomainConfig = DomainConfigRepository.current,
): Map<String, String> {
    // An unparsable URL or one without a host yields an empty host instead of an exception.
    val host = runCatching { URI(url).host.orEmpty().lowercase() }.getOrDefault("")
    val apiHost = runCatching { URI(config.apiBaseUrl).host.orEmpty().lowercase() }.getOrDefault("")
    val webBase = config.webBaseUrl.trimEnd(*charArrayOf())
    val headers = linkedMapOf(
        "User-Agent" to MobileSubtitleUserAgent,
        "Accept" to "text/vtt,text/plain,application/x-subrip,*/*;q=0.5",
        "Referer" to "$webBase/",
    )
    // Only the first matching branch applies. First-party hosts also get an Origin; the API host
    // gets only an Origin; hosts matching the listed substrings get a fixed player Referer in
    // place of the default.
    when {
        isFirstPartyHost(host, config) -> {
            headers["Referer"] = "$webBase/"
            headers["Origin"] = webBase
        }
        host == apiHost -> headers["Origin"] = webBase
        host.contains("phimapi") ||
            host.contains("") ||
            host.contains("phim1280") -> headers["Referer"] = "https://player.phimapi.com/"
    }
    return headers
}

/**
 * Matches on the normalized language code, with underscores turned into hyphens, or on "viet" or
 * the Vietnamese language name anywhere in the language and label text.
 */
private fun isVietnameseMobileSubtitle(track: SubtitleTrack): Boolean {
    val lang = track.language.trim().lowercase().replace('_', '-')
    val text = (track.language + " " + track.label).lowercase()
    return lang in setOf("", "", "", "") ||
        text.contains("viet") ||
        text.contains("tiếng việt")
}

/**
 * The language code is normalized the same way as for the Vietnamese check; the language plus
 * label text is also searched for the English name in English or Vietnamese.
 */
private fun isEnglishMobileSubtitle(track: SubtitleTrack): Boolean {
    val lang = track.language.trim().lowercase().replace('_', '-')
    val text = (track.language + " " + track.label).lowercase()
    return lang == "" || lang == "" ||
        lang.startsWith("") ||
        text.contains("english") ||
        text.contains("tiếng anh")
}

/**
 * Handles SRT- and WebVTT-style text. Line endings are unified first so the blank-line split works
 * on CRLF and CR-only files too.
 */
private fun parseMobileTimedText(raw: String): List<MobileSubtitleCue> {
    val normalized = raw
        .removePrefix("")
        .replace("\r\n", "\n")
        .replace('\r', '\n')
    return normalized.split(Regex("\n\\s*\n"))
        .mapNotNull { block ->
            val lines = block.lines()
            // The text starts after the first line holding a timing arrow. Cue numbers or
            // identifiers before that line are skipped, and cue settings after the end time are
            // ignored. Blocks with no timing line, such as a WebVTT header, are dropped.
            val startIndex = lines.indexOfFirst { mobileCueTimingRegex.containsMatchIn(it) }
            val timing = if (startIndex >= 0) mobileCueTimingRegex.find(lines[startIndex]) else null
            val start = timing?.groupValues?.get(1)?.let(::parseMobileSubtitleTime) ?: return@mapNotNull null
            val end = timing.groupValues[2].let(::parseMobileSubtitleTime) ?: return@mapNotNull null
            val text = cleanMobileSubtitleText(lines.drop(startIndex + 1).joinToString("\n"))
            // Cues with no visible text or with a zero or negative duration are discarded.
            if (text.isBlank() || end <= start) return@mapNotNull null
            MobileSubtitleCue(startMs = start, endMs = end, text = text)
        }
        .sortedBy(MobileSubtitleCue::startMs)
}

/**
 * Reads only Dialogue lines; section headers, styles and comments are skipped.
 */
private fun parseMobileAss(raw: String): List<MobileSubtitleCue> =
    raw.lineSequence()
        .mapNotNull { line ->
            if (!line.startsWith("Dialogue:", ignoreCase = true)) return@mapNotNull null
            // The limit of 10 keeps any commas inside the tenth field, the dialogue text, intact;
            // fields 1 and 2 hold the start and end times.
            val parts = line.substringAfter(':').split(',', limit = 10)
            if (parts.size < 10) return@mapNotNull null
            val start = parseMobileSubtitleTime(parts[1]) ?: return@mapNotNull null
            val end = parseMobileSubtitleTime(parts[2]) ?: return@mapNotNull null
            val text = cleanMobileSubtitleText(
                parts[9]
                    .replace("\\N", "\n")
                    .replace("\\n", "\n")
                    .replace("", "")
                    .replace(Regex(""), ""),
            )
            if (text.isBlank() || end <= start) return@mapNotNull null
            MobileSubtitleCue(startMs = start, endMs = end, text = text)
        }
        .sortedBy(MobileSubtitleCue::startMs)
        .toList()

/**
 * Captures the start and end times around a "-->" arrow, accepting optional hours and a comma or
 * dot before 1 to 3 fraction digits.
 */
private val mobileCueTimingRegex = Regex("""((?:\d+:)?\d{1,2}:\d{2}[.,]\d{1,3})\s*-->\s*((?:\d+:)?\d{1,2}:\d{2}[.,]\d{1,3})""")

/**
 * Returns milliseconds, or null for malformed input. For example, "01:02:03,5" becomes 3,723,500:
 * the fraction "5" is padded to 500. "0:00:01.50" becomes 1,500, so two-digit fractions read as
 * hundredths. Minutes and seconds must be 0..59, even when there are no hours.
 */
private fun parseMobileSubtitleTime(value: String): Long? {
    val parts = value.trim().replace(',', '.').split(':')
    if (parts.size !in 2..3) return null
    return runCatching {
        val hours = if (parts.size == 3) parts[0].toLong() else 0L
        val minutes = parts[parts.lastIndex - 1].toLong()
        val secondParts = parts.last().split('.', limit = 2)
        val seconds = secondParts[0].toLong()
        // Pads short fractions on the right and cuts longer ones to three digits, so "1234" reads
        // as 123 ms.
        val millis = secondParts.getOrNull(1).orEmpty().padEnd(3, '0').take(3).toLongOrNull() ?: 0L
        require(hours >= 0 && minutes in 0..59 && seconds in 0..59)
        hours * 3_600_000L + minutes * 60_000L + seconds * 1_000L + millis
    }.getOrNull()
}

private val mobileSubtitleOverrideTagRegex = Regex("")

/**
 * Removes every match of the override-tag pattern from the text.
 */
internal fun stripMobileSubtitleOverrideTags(value: String): String =
    value.replace(mobileSubtitleOverrideTagRegex, "")

/**
 * Order matters: tags are stripped and <br> turned into newlines before entities are decoded, so
 * escaped "&lt;br&gt;" remains visible text. Each line is then trimmed, and so is the whole
 * result.
 */
private fun cleanMobileSubtitleText(value: String): String =
    stripMobileSubtitleOverrideTags(value)
        .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
        .replace(Regex(""), "")
        .let(::decodeMobileHtmlEntities)
        .lineSequence()
        .joinToString("\n") { it.trim() }
        .trim()

/**
 * Numeric entities are decoded first, and "&amp;" is replaced last, so "&amp;lt;" becomes the
 * literal "&lt;" rather than "<".
 */
private fun decodeMobileHtmlEntities(value: String): String =
    value
        .replace(Regex("&#(\\d+);")) { match -> codePointToString(match.groupValues[1].toIntOrNull()) ?: match.value }
        .replace(Regex("&#x([0-9a-f]+);", RegexOption.IGNORE_CASE)) { match ->
            codePointToString(match.groupValues[1].toIntOrNull(16)) ?: match.value
        }
        .replace("", "", ignoreCase = true)
        .replace("&quot;", "\"", ignoreCase = true)
        .replace("&#39;", "'", ignoreCase = true)
        .replace("&apos;", "'", ignoreCase = true)
        .replace("&lt;", "<", ignoreCase = true)
        .replace("&gt;", ">", ignoreCase = true)
        .replace("&amp;", "&", ignoreCase = true)

/**
 * Returns null for a missing or out-of-range code point, including decimal values too large for
 * Int, so the caller keeps the original entity text.
 */
private fun codePointToString(codePoint: Int?): String? =
    if (codePoint != null && Character.isValidCodePoint(codePoint)) {
        String(Character.toChars(codePoint))
    } else {
        null
    }

/**
 * A UTF-8 or UTF-16 byte order mark wins and is removed before decoding. Otherwise the charset
 * comes from the Content-Type header.
 */
private fun decodeMobileSubtitleBytes(bytes: ByteArray, contentType: String?): String {
    if (bytes.size >= 3 &&
        bytes[0] == 0xEF.toByte() &&
        bytes[1] == 0xBB.toByte() &&
        bytes[2] == 0xBF.toByte()
    ) {
        return bytes.copyOfRange(3, bytes.size).toString(Charsets.UTF_8)
    }
    if (bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte()) {
        return bytes.copyOfRange(2, bytes.size).toString(Charsets.UTF_16LE)
    }
    if (bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte()) {
        return bytes.copyOfRange(2, bytes.size).toString(Charsets.UTF_16BE)
    }
    val charsetName = Regex("charset\\s*=\\s*[\"']?([^;\"'\\s]+)", RegexOption.IGNORE_CASE)
        .find(contentType.orEmpty())
        ?.groupValues
        ?.getOrNull(1)
    // A missing header, a missing charset parameter, or an unknown charset name all fall back to
    // UTF-8.
    val charset = charsetName?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: Charsets.UTF_8
    return bytes.toString(charset)
}

private const val MobileSubtitleConnectTimeoutMs = 8_000
private const val MobileSubtitleReadTimeoutMs = 12_000
/**
 * The cap is 3 MiB, that is 3,145,728 bytes, applied to both the declared length and the bytes
 * actually read.
 */
private const val MobileSubtitleMaxBytes = 3 * 1024 * 1024
private const val MobileSubtitleUserAgent =
    "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124 Mobile Safari/537.36"

/**
 * OFF hides subtitles, VIETNAMESE shows the primary track alone, and DUAL shows both primary and
 * secondary tracks.
 */
enum class MobileSubtitleMode { OFF, VIETNAMESE, DUAL }

/** One cue: its text shows from startMs until just before endMs. */
data class MobileSubtitleCue(val startMs: Long, val endMs: Long, val text: String)

/** The episode's subtitles as loaded: the main track and, for dual mode, a second one. */
data class LoadedMobileSubtitles(
    val primaryLabel: String = "",
    val primary: List<MobileSubtitleCue> = emptyList(),
    val secondaryLabel: String = "",
    val secondary: List<MobileSubtitleCue> = emptyList(),
) {
    /**
     * A track counts as present only when it has at least one cue; a label alone is not enough.
     */
    val hasPrimary: Boolean get() = primary.isNotEmpty()
    val hasSecondary: Boolean get() = secondary.isNotEmpty()
}

/**
 * An IOException subclass, so the loaders catch it explicitly before their generic Exception
 * handlers to let it stop the URL retries.
 */
class MobileSubtitleTooLargeException : IOException("Phụ đề quá lớn.")

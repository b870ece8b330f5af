/*
 * STAND-IN for the site's media: posters (one solid colour each), a short HLS stream per episode
 * (an MPEG-TS of silent AAC audio, made here), some of whose segments are wrapped in PNG in the two
 * layouts that the app unwraps, protected playlists behind expiring tokens, and subtitle files.
 */
package siteapi

import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.Deflater
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal class Media(private val catalog: Catalog, private val now: () -> Instant) {
    private val secret = SecretKeySpec(ByteArray(32) { (it * 7 + 3).toByte() }, "HmacSHA256")
    var protectedTtlSeconds = 120L
    var segmentCount = 3
    val unavailable = mutableSetOf<String>()
    val relayed = mutableSetOf<String>()
    val segmentSeconds = 2.0

    fun episodeJson(episode: Episode, origin: String): Map<String, Any?> = mapOf(
        "id" to episode.id,
        "name" to episode.name,
        "slug" to episode.slug,
        "linkEmbed" to "$origin/embed/${episode.id}",
        "linkM3u8" to when (episode.media) {
            "embed" -> null
            "protected" -> protectedUrl(episode, origin)
            else -> "$origin/media/${episode.id}/index.m3u8"
        },
        "linkM3u8Relay" to "$origin/relay/${episode.id}/index.m3u8".takeIf { episode.id in relayed },
        "subtitles" to episode.subtitles.mapIndexed { index, format ->
            mapOf(
                "id" to "${episode.id}-$format", "label" to "Tiếng Việt (${format.uppercase()})", "language" to "vi",
                "url" to "/uploads/subtitles/${episode.id}.$format", "format" to format, "isDefault" to (index == 0),
            )
        },
    )

    private fun mac(text: String): String =
        Mac.getInstance("HmacSHA256").apply { init(secret) }.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** /proxy_m3u8?t=v1.<expiry seconds>.<hmac hex><episode id, base64url>: valid until its expiry. */
    fun protectedUrl(episode: Episode, origin: String): String {
        val expires = now().epochSecond + protectedTtlSeconds
        val id = Base64.getUrlEncoder().withoutPadding().encodeToString(episode.id.toByteArray())
        return "$origin/proxy_m3u8?t=v1.$expires.${mac("v1.$expires.${episode.id}")}$id"
    }

    fun protectedEpisode(token: String?): Episode {
        val parts = token?.split('.')?.takeIf { it.size == 3 && it[0] == "v1" } ?: throw ApiError(403, "Liên kết phát không hợp lệ.")
        val expires = parts[1].toLongOrNull() ?: throw ApiError(403, "Liên kết phát không hợp lệ.")
        val id = runCatching { String(Base64.getUrlDecoder().decode(parts[2].substring(64))) }.getOrNull()
        val episode = id?.let(catalog::episode)
        if (episode == null || parts[2].substring(0, 64) != mac("v1.$expires.$id")) throw ApiError(403, "Liên kết phát không hợp lệ.")
        if (now().epochSecond >= expires) throw ApiError(403, "Liên kết phát đã hết hạn.")
        return episode
    }

    /** Wrapped segments alternate with plain ones: "png" uses iTXt payload chunks, "png-raw" a PNG magic before the TS bytes. */
    fun segmentName(episode: Episode, index: Int): String =
        if (episode.media.startsWith("png") && index % 2 == 0) "seg$index.png" else "seg$index.ts"

    /** The episode, unless its source (the direct route) is down. */
    fun available(episode: Episode): Episode = episode.also { if (it.id in unavailable) throw ApiError(503, "Máy chủ phát đang bận.") }

    fun playlist(episode: Episode, base: String): String = buildString {
        append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${segmentSeconds.toInt()}\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        repeat(segmentCount) { append("#EXTINF:$segmentSeconds,\n$base${segmentName(episode, it)}\n") }
        append("#EXT-X-ENDLIST\n")
    }

    fun segment(episode: Episode, name: String): ByteArray {
        val index = Regex("^seg(\\d+)\\.(ts|png)$").find(name)?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it < segmentCount }
            ?: throw ApiError(404, "Không tìm thấy đoạn video.")
        if (segmentName(episode, index) != name) throw ApiError(404, "Không tìm thấy đoạn video.")
        val ts = transportStream(index)
        return when {
            !name.endsWith(".png") -> ts
            episode.media == "png-raw" -> byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()) + ByteArray(12) + ts
            else -> pngWithPayload(ts)
        }
    }

    // --- MPEG-TS: a PAT, a PMT with one ADTS AAC stream, and PES packets of silent AAC frames.
    private val silentFrame = byteArrayOf(0x21, 0x00, 0x49, 0x90.toByte(), 0x02, 0x19, 0x00, 0x23, 0x80.toByte())
    private val sampleRate = 44_100

    private fun adts(payload: ByteArray): ByteArray {
        val length = payload.size + 7
        return byteArrayOf(
            0xFF.toByte(), 0xF1.toByte(), ((1 shl 6) or (4 shl 2)).toByte(), ((1 shl 6) or (length shr 11)).toByte(),
            ((length shr 3) and 0xFF).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte(),
        ) + payload
    }

    private fun mpegCrc(bytes: ByteArray): Int {
        var crc = -1
        for (b in bytes) {
            crc = crc xor ((b.toInt() and 0xFF) shl 24)
            repeat(8) { crc = if (crc < 0) (crc shl 1) xor 0x04C11DB7 else crc shl 1 }
        }
        return crc
    }

    private fun section(body: ByteArray): ByteArray {
        val crc = mpegCrc(body)
        return byteArrayOf(0) + body + byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    }

    private fun packets(out: ByteArrayOutputStream, pid: Int, payload: ByteArray, counters: IntArray) {
        var offset = 0
        var first = true
        while (offset < payload.size) {
            val chunk = minOf(184, payload.size - offset)
            val header = byteArrayOf(0x47, (((if (first) 0x40 else 0) or (pid shr 8))).toByte(), (pid and 0xFF).toByte(), 0)
            val stuffing = 184 - chunk
            header[3] = ((if (stuffing > 0) 0x30 else 0x10) or (counters[pid] and 0x0F)).toByte()
            counters[pid]++
            out.write(header)
            if (stuffing > 0) {
                out.write(stuffing - 1)
                if (stuffing > 1) out.write(ByteArray(stuffing - 1) { if (it == 0) 0 else 0xFF.toByte() })
            }
            out.write(payload, offset, chunk)
            offset += chunk
            first = false
        }
    }

    private fun pts(value: Long): ByteArray = byteArrayOf(
        (0x21 or (((value shr 30) and 7).toInt() shl 1)).toByte(), (value shr 22).toByte(),
        ((((value shr 15) and 0x7F).toInt() shl 1) or 1).toByte(), (value shr 7).toByte(), (((value and 0x7F).toInt() shl 1) or 1).toByte(),
    )

    fun transportStream(index: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val counters = IntArray(0x2000)
        val pat = section(byteArrayOf(0x00, 0xB0.toByte(), 0x0D, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00, 0x00, 0x01, 0xF0.toByte(), 0x00))
        val pmt = section(byteArrayOf(
            0x02, 0xB0.toByte(), 0x12, 0x00, 0x01, 0xC1.toByte(), 0x00, 0x00, 0xE1.toByte(), 0x01, 0xF0.toByte(), 0x00,
            0x0F, 0xE1.toByte(), 0x01, 0xF0.toByte(), 0x00,
        ))
        packets(out, 0, pat, counters)
        packets(out, 0x1000, pmt, counters)
        val framesPerSegment = (segmentSeconds * sampleRate / 1024).toInt()
        val firstFrame = index * framesPerSegment
        (0 until framesPerSegment).chunked(8).forEach { frames ->
            val audio = ByteArrayOutputStream().apply { frames.forEach { write(adts(silentFrame)) } }.toByteArray()
            val ptsValue = 90_000L + (firstFrame + frames.first()) * 1024L * 90_000L / sampleRate
            val pesLength = audio.size + 8
            val pes = byteArrayOf(0, 0, 1, 0xC0.toByte(), (pesLength shr 8).toByte(), pesLength.toByte(), 0x80.toByte(), 0x80.toByte(), 5) + pts(ptsValue) + audio
            packets(out, 0x101, pes, counters)
        }
        return out.toByteArray()
    }

    // --- PNG: a 1x1 image whose iTXt chunks "payload-0", "payload-1" carry the segment in base64,
    // the first chunk as plain text and the second deflated.
    private fun chunk(type: String, data: ByteArray): ByteArray {
        val typed = type.toByteArray(Charsets.ISO_8859_1) + data
        val crc = CRC32().apply { update(typed) }.value
        val length = data.size
        return byteArrayOf((length ushr 24).toByte(), (length ushr 16).toByte(), (length ushr 8).toByte(), length.toByte()) + typed +
            byteArrayOf((crc ushr 24).toByte(), (crc ushr 16).toByte(), (crc ushr 8).toByte(), crc.toByte())
    }

    private val signature = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), '\r'.code.toByte(), '\n'.code.toByte(), 0x1A, '\n'.code.toByte())

    private fun deflate(bytes: ByteArray): ByteArray {
        val deflater = Deflater()
        deflater.setInput(bytes)
        deflater.finish()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
        deflater.end()
        return out.toByteArray()
    }

    fun pngWithPayload(payload: ByteArray): ByteArray {
        val text = Base64.getEncoder().encodeToString(payload).toByteArray(Charsets.ISO_8859_1)
        val half = text.size / 2 / 4 * 4
        fun itxt(index: Int, compressed: Boolean, body: ByteArray) =
            chunk("iTXt", "payload-$index".toByteArray() + byteArrayOf(0, if (compressed) 1 else 0, 0, 0, 0) + body)
        return signature + header(1, 1) + itxt(0, false, text.copyOfRange(0, half)) + itxt(1, true, deflate(text.copyOfRange(half, text.size))) +
            image(1, 1, 0x202033) + chunk("IEND", ByteArray(0))
    }

    private fun header(width: Int, height: Int) = chunk("IHDR", byteArrayOf(
        (width ushr 24).toByte(), (width ushr 16).toByte(), (width ushr 8).toByte(), width.toByte(),
        (height ushr 24).toByte(), (height ushr 16).toByte(), (height ushr 8).toByte(), height.toByte(), 8, 2, 0, 0, 0,
    ))

    private fun image(width: Int, height: Int, rgb: Int): ByteArray {
        val row = byteArrayOf(0) + ByteArray(width * 3) { (rgb shr (16 - 8 * (it % 3))).toByte() }
        return chunk("IDAT", deflate(ByteArray(row.size * height) { row[it % row.size] }))
    }

    /** A poster or backdrop: one solid colour that the slug picks, dark enough for light text. */
    fun poster(slug: String, width: Int, height: Int): ByteArray {
        val hash = slug.hashCode()
        val rgb = ((0x30 + (hash and 0x5F)) shl 16) or ((0x30 + ((hash shr 8) and 0x5F)) shl 8) or (0x30 + ((hash shr 16) and 0x5F))
        return signature + header(width, height) + image(width, height, rgb) + chunk("IEND", ByteArray(0))
    }

    fun subtitle(format: String): String {
        fun clock(ms: Long, separator: Char, hourDigits: Int, fraction: Int): String {
            val hours = ms / 3_600_000
            val rest = "%02d:%02d%c%0${fraction}d".format(ms / 60_000 % 60, ms / 1000 % 60, separator, if (fraction == 3) ms % 1000 else ms % 1000 / 10)
            return "%0${hourDigits}d:".format(hours) + rest
        }
        val cues = catalog.subtitleCues
        return when (format) {
            "srt" -> cues.mapIndexed { i, (start, end, text) -> "${i + 1}\n${clock(start, ',', 2, 3)} --> ${clock(end, ',', 2, 3)}\n$text\n" }.joinToString("\n")
            "vtt" -> "WEBVTT\n\n" + cues.joinToString("\n") { (start, end, text) -> "${clock(start, '.', 2, 3)} --> ${clock(end, '.', 2, 3)}\n$text\n" }
            "ass" -> "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\nFormat: Name, Fontname, Fontsize, PrimaryColour\nStyle: Default,Arial,20,&H00FFFFFF\n\n" +
                "[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n" +
                cues.joinToString("") { (start, end, text) -> "Dialogue: 0,${clock(start, '.', 1, 2)},${clock(end, '.', 1, 2)},Default,,0,0,0,,$text\n" }
            else -> throw ApiError(404, "Không tìm thấy phụ đề.")
        }
    }
}

/*
 * Recognizes and unpacks media segments wrapped in PNG images, and rewrites edge-proxy segment
 * URLs. unwrap accepts data whose first four bytes match the PNG signature. When all eight
 * signature bytes match, it walks the PNG chunks and collects iTXt chunks whose keyword is
 * "payload-" plus a decimal index. If any are found, their texts are taken in index order, each is
 * zlib-inflated when its compression flag is set, and all are base64-decoded into one buffer.
 * Otherwise it searches the first 512 bytes for a transport stream sync pattern and returns a view
 * from there. Every failure is raised as a malformed-container ParserException.
 */
package me.solnero.mobile.ui

import androidx.media3.common.ParserException
import java.net.URI
import java.net.URLDecoder
import java.util.zip.DataFormatException
import java.util.zip.Inflater

object PngWrappedSegment {
    /**
     * Detection needs only the first four signature bytes, so a data source can decide after a
     * single four-byte read.
     */
    const val MagicLength = 4

    private const val DirectImageHostSuffix = ".ibyteimg.com"
    private const val EdgeProxyHost = "edge-proxy.example"
    private const val EdgeProxyPath = "/seg"
    private const val EdgeProxyUrlParameter = "url="
    private const val InflateBufferBytes = 64 * 1024
    private const val TsPacketBytes = 188
    private const val TsSearchLimit = 512
    private const val TsSyncByte: Byte = 0x47

    private val pngSignature = byteArrayOf(
        0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(),
        '\r'.code.toByte(), '\n'.code.toByte(), 0x1A, '\n'.code.toByte()
    )
    private const val PayloadKeyword = "payload-"

    // Replaces an edge proxy URL with the wrapped target when that target is an https image host URL.
    fun directSegmentUrl(url: String): String {
        // Any URL that cannot be parsed, or that fails a later check, is returned unchanged.
        val uri = try {
            URI(url)
        } catch (_: Throwable) {
            return url
        }
        val isEdgeProxy =
            uri.scheme.equals("https", ignoreCase = true) &&
                uri.host.equals(EdgeProxyHost, ignoreCase = true) &&
                uri.rawPath == EdgeProxyPath
        if (!isEdgeProxy) return url

        // Uses the first query parameter that starts with url= and percent-decodes it. URLDecoder
        // also turns '+' into a space.
        val target = uri.rawQuery
            .orEmpty()
            .split('&')
            .firstOrNull { it.startsWith(EdgeProxyUrlParameter) }
            ?.removePrefix(EdgeProxyUrlParameter)
            ?.let { encoded ->
                try {
                    URLDecoder.decode(encoded, Charsets.UTF_8.name())
                } catch (_: Throwable) {
                    null
                }
            }
            ?: return url
        val targetUri = try {
            URI(target)
        } catch (_: Throwable) {
            return url
        }
        // A missing scheme compares as not equal, so a relative target keeps the proxy URL.
        if (!targetUri.scheme.equals("https", ignoreCase = true)) return url
        return if (targetUri.host.orEmpty().lowercase().endsWith(DirectImageHostSuffix)) {
            target
        } else {
            url
        }
    }

    /**
     * length is the count of valid bytes in bytes, and anything shorter than MagicLength is
     * rejected.
     */
    fun startsWithPngMagic(bytes: ByteArray, length: Int = bytes.size): Boolean =
        bytes.startsWith(pngSignature, length, minLength = MagicLength)

    fun unwrap(bytes: ByteArray, length: Int = bytes.size): UnwrappedMedia {
        if (!startsWithPngMagic(bytes, length)) {
            throw malformed("Segment is not PNG-wrapped")
        }

        // Payload chunks are looked for only when the full eight-byte signature is present; with
        // only four matching bytes, unwrap goes straight to the transport stream search.
        val payloadChunks = if (bytes.startsWith(pngSignature, length, pngSignature.size)) {
            readPayloadChunks(bytes, length)
        } else {
            emptyList()
        }
        if (payloadChunks.isNotEmpty()) return decodePayloadChunks(bytes, length, payloadChunks)

        // Without payload chunks, the media is a transport stream appended after the PNG data.
        val start = findTransportStreamStart(bytes, length)
        if (start < 0) throw malformed("PNG segment has no media payload")
        return UnwrappedMedia(bytes, start, length - start)
    }

    /**
     * Compares only the first minLength bytes, after checking that length covers them.
     */
    private fun ByteArray.startsWith(
        prefix: ByteArray,
        length: Int,
        minLength: Int = prefix.size
    ): Boolean {
        if (length < minLength) return false
        var index = 0
        while (index < minLength) {
            if (this[index] != prefix[index]) return false
            index += 1
        }
        return true
    }

    private fun ByteArray.indexOfZero(from: Int, end: Int): Int {
        var index = from
        while (index < end) {
            if (this[index] == 0.toByte()) return index
            index += 1
        }
        return -1
    }

    /**
     * Reads a big-endian unsigned 32-bit value into a Long, so values above Int.MAX_VALUE stay
     * positive. For example, bytes 00 00 01 00 give 256.
     */
    private fun ByteArray.readUInt32(offset: Int): Long =
        ((this[offset].toLong() and 0xffL) shl 24) or
            ((this[offset + 1].toLong() and 0xffL) shl 16) or
            ((this[offset + 2].toLong() and 0xffL) shl 8) or
            (this[offset + 3].toLong() and 0xffL)

    /**
     * Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, which is not
     * checked. Twelve bytes is the smallest chunk, and shorter trailing bytes are ignored.
     * Example: a chunk at offset 8 with length 13 has data 16..29 and ends at 33. The offsets are
     * Long, so a huge declared length throws "truncated" instead of overflowing.
     */
    private fun readPayloadChunks(bytes: ByteArray, length: Int): List<PayloadChunk> {
        val chunks = mutableListOf<PayloadChunk>()
        var offset = pngSignature.size
        while (offset + 12 <= length) {
            val dataLength = bytes.readUInt32(offset)
            val dataStart = offset + 8
            val dataEnd = dataStart + dataLength
            val chunkEnd = dataEnd + 4
            if (chunkEnd > length) throw malformed("PNG segment is truncated")

            val type = String(bytes, offset + 4, 4, Charsets.ISO_8859_1)
            // Only iTXt chunks can carry payload, and chunks after IEND are never read.
            if (type == "iTXt") readPayloadChunk(bytes, dataStart, dataEnd.toInt())?.let(chunks::add)
            if (type == "IEND") break
            offset = chunkEnd.toInt()
        }

        return chunks
    }

    // Parses an iTXt chunk: keyword, compression flag, compression method, language tag, translated keyword, text.
    private fun readPayloadChunk(bytes: ByteArray, start: Int, end: Int): PayloadChunk? {
        // The keyword search is bounded to 80 bytes, the PNG limit of 79 keyword bytes plus the
        // null. A missing or empty keyword skips the chunk instead of failing.
        val keywordEnd = bytes.indexOfZero(start, minOf(end, start + 80))
        if (keywordEnd <= start) return null
        val keyword = String(bytes, start, keywordEnd - start, Charsets.ISO_8859_1)
        if (!keyword.startsWith(PayloadKeyword)) return null
        val indexText = keyword.substring(PayloadKeyword.length)
        // For example, "payload-007" gives index 7, while "payload-1a" is skipped. An index too
        // large for an Int is skipped through toIntOrNull.
        if (indexText.isEmpty() || indexText.any { !it.isDigit() }) return null
        val index = indexText.toIntOrNull() ?: return null

        // The compression flag is the byte after the keyword's null; the compression method byte
        // after it is not checked. The language tag starts at keywordEnd + 3 and is followed by
        // the translated keyword. A payload chunk missing either null terminator throws, unlike a
        // non-payload keyword.
        val compressed = keywordEnd + 1 < end && bytes[keywordEnd + 1] == 1.toByte()
        val languageEnd = bytes.indexOfZero(keywordEnd + 3, end)
        val textStart = if (languageEnd < 0) -1 else bytes.indexOfZero(languageEnd + 1, end)
        if (textStart < 0) throw malformed("PNG segment chunk $keyword is malformed")
        return PayloadChunk(index, compressed, textStart + 1, end)
    }

    private fun decodePayloadChunks(
        bytes: ByteArray,
        length: Int,
        unorderedChunks: List<PayloadChunk>
    ): UnwrappedMedia {
        // After sorting, the indices must be consecutive but may start anywhere. For example, 3,
        // 4, 5 is accepted, while 0, 2 or 1, 1 throw.
        val chunks = unorderedChunks.sortedBy { it.index }
        val firstIndex = chunks.first().index
        chunks.forEachIndexed { offset, chunk ->
            if (chunk.index != firstIndex + offset) {
                throw malformed("PNG segment payload chunks are missing or duplicated")
            }
        }

        // An initial capacity guess only; the decoder grows as needed.
        val base64 = Base64Decoder(length + length / 8)
        val inflater = Inflater()
        val inflated = ByteArray(InflateBufferBytes)
        try {
            chunks.forEach { chunk ->
                if (!chunk.compressed) {
                    base64.write(bytes, chunk.textStart, chunk.textEnd)
                } else {
                    // Each compressed chunk is its own zlib stream. All chunks feed the same
                    // base64 decoder, so a base64 group may span a chunk boundary.
                    inflater.reset()
                    inflater.setInput(bytes, chunk.textStart, chunk.textEnd - chunk.textStart)
                    while (!inflater.finished()) {
                        val output = inflater.inflate(inflated)
                        // Zero output while zlib still needs input means the chunk ended before
                        // the zlib stream was finished.
                        if (output == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                            throw malformed("PNG segment chunk payload-${chunk.index} is truncated")
                        }
                        base64.write(inflated, 0, output)
                    }
                }
            }
        } catch (error: DataFormatException) {
            throw malformed("PNG segment payload is not valid zlib data", error)
        } finally {
            // Releases the inflater's native memory on success and on every exception path.
            inflater.end()
        }
        return base64.finish()
    }

    /**
     * The search starts at offset 4 and covers at most the first 512 bytes. A 0x47 byte counts as
     * the start when the byte 188 further on is also 0x47, or lies past the data. For example,
     * 0x47 at 300 and at 488 gives 300.
     */
    private fun findTransportStreamStart(bytes: ByteArray, length: Int): Int {
        val searchEnd = minOf(length, TsSearchLimit)
        var offset = 4
        while (offset < searchEnd) {
            if (bytes[offset] == TsSyncByte) {
                val second = offset + TsPacketBytes
                if (second >= length || bytes[second] == TsSyncByte) return offset
            }
            offset += 1
        }
        return -1
    }

    private fun malformed(message: String, cause: Throwable? = null): ParserException =
        ParserException.createForMalformedContainer(message, cause)

    private class PayloadChunk(
        val index: Int,
        val compressed: Boolean,
        val textStart: Int,
        val textEnd: Int
    )

    /**
     * A streaming decoder for the standard base64 alphabet that skips whitespace. It allows at
     * most two '=' characters and rejects any data character after one.
     */
    private class Base64Decoder(initialCapacity: Int) {
        private var output = ByteArray(maxOf(initialCapacity, 1_024))
        private var size = 0
        private var accumulator = 0
        private var bits = 0
        private var characters = 0
        private var padding = 0

        fun write(source: ByteArray, from: Int, to: Int) {
            var offset = from
            while (offset < to) {
                val byte = source[offset].toInt() and 0xff
                offset += 1
                when (byte) {
                    9, 10, 12, 13, 32 -> continue
                    '='.code -> {
                        padding += 1
                        if (padding > 2) throw malformed("PNG segment payload is not valid base64")
                    }
                    else -> {
                        val value = alphabet[byte]
                        if (value < 0 || padding > 0) {
                            throw malformed("PNG segment payload is not valid base64")
                        }
                        characters += 1
                        // Only the low bits still pending matter, because bits stays below 8 after
                        // each emitted byte, so high bits shifted out of the Int are never needed.
                        accumulator = (accumulator shl 6) or value
                        bits += 6
                        // Emit a byte once eight bits are buffered; the remaining bits stay in the low end.
                        if (bits >= 8) {
                            bits -= 8
                            append((accumulator shr bits) and 0xff)
                        }
                    }
                }
            }
        }

        fun finish(): UnwrappedMedia {
            // A lone final character carries only 6 bits and cannot form a byte. For example,
            // "QUJD" decodes to 3 bytes, while five characters fail. The padding count is not
            // checked against the length.
            if (characters % 4 == 1) throw malformed("PNG segment payload is not valid base64")
            return UnwrappedMedia(output, 0, size)
        }

        private fun append(value: Int) {
            if (size >= MaxPngSegmentBytes) {
                throw malformed(
                    "PNG segment payload is larger than ${MaxPngSegmentBytes / (1024 * 1024)} MiB"
                )
            }
            if (size == output.size) {
                // Grows the buffer by half, clamped to MaxPngSegmentBytes.
                output = output.copyOf(minOf(output.size + output.size / 2, MaxPngSegmentBytes))
            }
            output[size++] = value.toByte()
        }

        private companion object {
            /**
             * Maps each byte value to its 6-bit value, or to -1 for bytes outside the alphabet,
             * including the URL-safe '-' and '_'.
             */
            val alphabet = IntArray(256) { -1 }.also { table ->
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .forEachIndexed { index, character -> table[character.code] = index }
            }
        }
    }
}

/** The segment's media bytes: length bytes of data from offset. */
class UnwrappedMedia(val data: ByteArray, val offset: Int, val length: Int)

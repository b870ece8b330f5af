/*
 * Turns HLS segments that are stored inside PNG images back into the plain media bytes the player
 * expects, wrapping an upstream Media3 DataSource. open first swaps an edge-proxy URL for its
 * direct target, then reads up to four bytes into header and checks them against the PNG magic. A
 * stream that is not PNG is passed through: read replays the buffered header bytes and then
 * delegates to upstream. A PNG stream is read fully into memory, capped at MaxPngSegmentBytes,
 * unwrapped by PngWrappedSegment.unwrap and then served from that buffer. resetState runs in both
 * open and close, so no position or buffer carries over between opens.
 */
package me.solnero.mobile.ui

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.InterruptedIOException

/**
 * Caps both the wrapped download held in memory and the decoded base64 output, at 64 MiB
 * (67,108,864 bytes).
 */
const val MaxPngSegmentBytes = 64 * 1024 * 1024

@UnstableApi
class PngSegmentDataSource(
    private val upstream: DataSource
) : DataSource {
    private val header = ByteArray(PngWrappedSegment.MagicLength)

    /**
     * The number of header bytes actually read, which is below MagicLength when the stream is
     * shorter than that.
     */
    private var headerLength = 0
    private var headerPosition = 0
    /**
     * When non-null, the source is in unwrapped mode and read serves bytes only from this buffer,
     * never from upstream.
     */
    private var media: UnwrappedMedia? = null
    private var mediaPosition = 0

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        resetState()
        val upstreamLength = upstream.open(dataSpec.directDataSpec())
        // readUpstream loops over short reads, so a stream that delivers one byte at a time is
        // still checked against all four magic bytes.
        headerLength = upstream.readUpstream(header, 0, header.size)
        // Plain segments are passed through, replaying the already consumed header bytes.
        if (!PngWrappedSegment.startsWithPngMagic(header, headerLength)) {
            return upstreamLength
        }

        media = readWrappedSegment(upstreamLength).let { wrapped ->
            PngWrappedSegment.unwrap(wrapped.data, wrapped.length)
        }
        // The length reported to the player is the unwrapped media length, not the PNG's upstream
        // length.
        return media!!.length.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0

        media?.let { unwrapped ->
            val remaining = unwrapped.length - mediaPosition
            // Once every unwrapped byte has been returned, each further read reports end of input.
            if (remaining <= 0) return C.RESULT_END_OF_INPUT
            val count = minOf(length, remaining)
            System.arraycopy(
                unwrapped.data,
                unwrapped.offset + mediaPosition,
                buffer,
                offset,
                count
            )
            mediaPosition += count
            return count
        }

        // In pass-through mode the consumed header bytes come first. For example, reads of 2 and
        // then 10 bytes return 2 header bytes, then the remaining 2, and only the next read goes
        // upstream.
        if (headerPosition < headerLength) {
            val count = minOf(length, headerLength - headerPosition)
            System.arraycopy(header, headerPosition, buffer, offset, count)
            headerPosition += count
            return count
        }

        return upstream.read(buffer, offset, length)
    }

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() {
        resetState()
        upstream.close()
    }

    /**
     * A new DataSpec is built only when directSegmentUrl actually changes the URL, and a spec
     * without a URI is kept as is.
     */
    private fun DataSpec.directDataSpec(): DataSpec {
        val current = uri?.toString() ?: return this
        val direct = PngWrappedSegment.directSegmentUrl(current)
        return if (direct == current) this else withUri(Uri.parse(direct))
    }

    private fun resetState() {
        media = null
        mediaPosition = 0
        headerLength = 0
        headerPosition = 0
    }

    /**
     * Returns fewer than length bytes only when upstream hits end of input.
     */
    private fun DataSource.readUpstream(buffer: ByteArray, offset: Int, length: Int): Int {
        var total = 0
        while (total < length) {
            val read = read(buffer, offset + total, length - total)
            if (read == C.RESULT_END_OF_INPUT) break
            total += read
        }
        return total
    }

    private fun readWrappedSegment(upstreamLength: Long): UnwrappedMedia {
        // An unknown upstream length means the segment can only be read until end of input.
        val requiresEof = upstreamLength == C.LENGTH_UNSET.toLong()
        if (!requiresEof && upstreamLength > MaxPngSegmentBytes) throw tooLarge()

        // With a known length the buffer is exact, or at least headerLength so the header copy
        // fits. With an unknown length it starts at 1 MiB and doubles: 1, 2, 4 … 64 MiB, and a
        // full 64 MiB buffer throws tooLarge.
        var data = ByteArray(
            if (requiresEof) 1_048_576 else maxOf(upstreamLength.toInt(), headerLength)
        )
        System.arraycopy(header, 0, data, 0, headerLength)
        var total = headerLength

        while (!Thread.currentThread().isInterrupted) {
            if (total == data.size) {
                if (requiresEof) {
                    if (total >= MaxPngSegmentBytes) throw tooLarge()
                    data = data.copyOf(minOf(total * 2, MaxPngSegmentBytes))
                } else {
                    // With a known length, a full buffer ends the read without asking upstream for
                    // more.
                    return UnwrappedMedia(data, 0, total)
                }
            }
            val read = upstream.read(data, total, data.size - total)
            if (read == C.RESULT_END_OF_INPUT) return UnwrappedMedia(data, 0, total)
            total += read
        }

        // Reached only when the thread's interrupt flag stops the loop.
        throw InterruptedIOException()
    }

    private fun tooLarge(): ParserException =
        ParserException.createForMalformedContainer(
            "PNG segment is larger than ${MaxPngSegmentBytes / (1024 * 1024)} MiB",
            null
        )
}

package me.solnero.mobile.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * Native callback the embed player js reports `video` element progress through.
 * All callbacks are posted to the main thread.
 */
internal class EmbeddedProgressBridge {
    @Volatile var onProgress: (positionMs: Long, durationMs: Long) -> Unit = { _, _ -> Unit }

    /** Current playback position in milliseconds. */
    @Volatile var onPosition: (positionMs: Long) -> Unit = {}

    @Volatile var onEnded: () -> Unit = {}

    @Volatile var onError: () -> Unit = {}
    /**
     * Read and written only inside posted blocks, so only on the main thread.
     */
    private var endedReported = false
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Called (off the main thread) by the embed player js. */
    @JavascriptInterface
    fun report(positionSeconds: Double, durationSeconds: Double, ended: Boolean) {
        // Drops non-finite values and any zero or negative duration.
        if (positionSeconds.isInfinite() || positionSeconds.isNaN() ||
            durationSeconds.isInfinite() || durationSeconds.isNaN() || durationSeconds <= 0
        ) return
        // Truncates toward zero, e.g. 12.3456 s becomes 12345 ms; negatives clamp to 0.
        val positionMs = (positionSeconds * 1000).toLong().coerceAtLeast(0)
        val durationMs = (durationSeconds * 1000).toLong().coerceAtLeast(0)
        // Callbacks are read when the block runs, so a callback swapped in before then gets this
        // report.
        mainHandler.post {
            // Progress is only reported once at least 5 seconds have played.
            if (positionMs >= 5000L) {
                onProgress(positionMs, durationMs)
            }
            // onEnded fires once per ended run; any non-ended report re-arms it, so replaying can
            // fire it again.
            if (ended && !endedReported) {
                endedReported = true
                onEnded()
            } else if (!ended) {
                endedReported = false
            }
        }
    }

    /** Called (off the main thread) by the embed player js. */
    @JavascriptInterface
    fun position(positionSeconds: Double) {
        // Unlike report, a negative position is rejected here rather than clamped.
        if (positionSeconds.isInfinite() || positionSeconds.isNaN() || positionSeconds < 0) return
        val positionMs = (positionSeconds * 1000).toLong().coerceAtLeast(0)
        mainHandler.post { onPosition(positionMs) }
    }

    @JavascriptInterface
    fun playbackFailed() {
        mainHandler.post { onError() }
    }
}

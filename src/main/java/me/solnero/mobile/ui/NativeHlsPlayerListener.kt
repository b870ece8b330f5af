/*
 * Bridges ExoPlayer events to Compose callbacks held in State objects, reading each State when the
 * event fires so the latest callbacks run. The shared started flag gates the start callback.
 * Reaching the end reports progress and then notifies. Errors and play-when-ready changes are
 * forwarded directly, and the change reason is dropped.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class NativeHlsPlayerListener(
    private val reportProgress: () -> Unit,
    private val started: MutableState<Boolean>,
    private val currentOnStarted: State<() -> Unit>,
    private val currentOnEnded: State<() -> Unit>,
    private val currentOnError: State<(PlaybackException) -> Unit>,
    private val currentOnPlayWhenReadyChanged: State<(Boolean) -> Unit>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // While started stays true, later READY states, such as after buffering, skip the start
        // callback.
        if (playbackState == Player.STATE_READY && !started.value) {
            started.value = true
            currentOnStarted.value.invoke()
        }
        if (playbackState == Player.STATE_ENDED) {
            reportProgress()
            currentOnEnded.value.invoke()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        currentOnError.value.invoke(error)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        currentOnPlayWhenReadyChanged.value.invoke(playWhenReady)
    }
}

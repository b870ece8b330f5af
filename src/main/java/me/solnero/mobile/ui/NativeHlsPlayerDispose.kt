/*
 * Releases a native HLS ExoPlayer when its Compose effect is disposed. Progress is reported before
 * any teardown, then the lifecycle observer and the player listener are removed.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer

class NativeHlsPlayerDispose(
    private val reportProgress: () -> Unit,
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver,
    private val player: ExoPlayer,
    private val listener: NativeHlsPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        reportProgress()
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        player.removeListener(listener)
        // Release comes last because the player must not be used after it.
        player.release()
    }
}

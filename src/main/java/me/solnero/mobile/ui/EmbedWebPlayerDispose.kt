/*
 * Tears down an embedded WebView player when its Compose effect is disposed. It first queues a
 * progress snapshot script with no result callback, then detaches the lifecycle observer and the
 * SolneRoProgress JavaScript bridge, and finally stops loading and destroys the view.
 */
package me.solnero.mobile.ui

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class EmbedWebPlayerDispose(
    private val webView: WebView,
    private val lifecycleOwner: LifecycleOwner,
    private val lifecycleObserver: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        webView.evaluateJavascript(embeddedProgressSnapshotScript(), null)
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        webView.removeJavascriptInterface("SolneRoProgress")
        webView.stopLoading()
        // This comes last because a destroyed WebView must not receive any further calls.
        webView.destroy()
    }
}

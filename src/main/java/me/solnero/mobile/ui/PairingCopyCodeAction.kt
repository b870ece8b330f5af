/*
 * Builds a copy handler: when a pairing code exists, it puts the code on the clipboard and then
 * sets the copied flag; otherwise it does nothing.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import me.solnero.mobile.data.TvPairing

internal fun pairingCopyCodeAction(
    pairing: me.solnero.mobile.data.TvPairing?,
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    copied: androidx.compose.runtime.MutableState<Boolean>
): () -> Unit = {
    pairing?.code?.let {
        clipboardManager.setText(AnnotatedString(it))
        copied.value = true
    }
}

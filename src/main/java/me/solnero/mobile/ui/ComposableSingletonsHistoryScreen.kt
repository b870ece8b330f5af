/*
 * Keeps the history screen's back and remove icons as lambdas created once, both tinted white.
 * Each uses padding rather than a fixed size, which adds empty space around the glyph: the
 * composable's measured size grows while the glyph keeps its default size.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared icon lambdas used by the history screen. */
object ComposableSingletonsHistoryScreen {
    @kotlin.jvm.JvmField
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Quay lại",
                Modifier.padding(10.dp), tint = Color.White) }

    /**
     * Accessibility services announce the label given here for the remove control.
     */
    @kotlin.jvm.JvmField
    internal val removeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Xóa khỏi lịch sử", Modifier.padding(6.dp),
                            tint = Color.White) }
}

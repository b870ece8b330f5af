/*
 * Holds the downloads screen's icon content as lambdas created once with the object, so callers
 * pass the same instances on every recomposition instead of building new ones. Each lambda draws
 * one Material icon with a fixed tint, and most also have a fixed size.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared icon lambdas used by the downloads screen. */
object ComposableSingletonsDownloadsScreen {
    /**
     * JvmField exposes the value as a static field with no getter.
     */
    @kotlin.jvm.JvmField
    internal val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Quay lại",
                Modifier.size(28.dp), tint = Color.White) }

    @kotlin.jvm.JvmField
    internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Làm mới",
                            Modifier.size(21.dp), tint = DownloadsMuted) }

    /**
     * A null content description marks this icon as decorative, so accessibility services skip it;
     * the same holds for the phone icon below.
     */
    @kotlin.jvm.JvmField
    internal val downloadDoneIcon: @Composable () -> Unit = { Icon(Icons.Default.DownloadDone, null, Modifier.size(19.dp),
                        tint = DownloadsYellow) }

    @kotlin.jvm.JvmField
    internal val phoneIcon: @Composable () -> Unit = { Icon(Icons.Outlined.PhoneAndroid, null, Modifier.size(19.dp),
                        tint = DownloadsTeal) }

    /**
     * This icon has no size modifier, so it keeps Icon's default size.
     */
    @kotlin.jvm.JvmField
    internal val deleteIcon: @Composable () -> Unit = { Icon(Icons.Default.DeleteOutline, "Xóa", tint = DownloadsMuted) }
}

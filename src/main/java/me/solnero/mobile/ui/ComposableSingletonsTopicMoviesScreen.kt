/*
 * Provides shared slots for the topic movies screen. The white back icon and the dimmed refresh
 * icon are each wrapped once in composableLambdaInstance under a fixed key. The loading grid item
 * is a plain lambda that shows a catalog skeleton.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsTopicMoviesScreen {
    /**
     * contentDescription is the label that screen readers announce. The back label here is the
     * same one used by tvPairingBackIcon.
     */
    internal val backIcon: @Composable () -> Unit = composableLambdaInstance(515573517, tracked = false) @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Quay lại",
            tint = Color.White
        )
    } as @Composable () -> Unit

    /**
     * Alpha 0.72 keeps the refresh icon visibly secondary to the fully white back icon beside it.
     */
    internal val refreshIcon: @Composable () -> Unit = composableLambdaInstance(216599542, tracked = false) @Composable {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = "Làm mới",
            tint = Color.White.copy(alpha = 0.72f)
        )
    } as @Composable () -> Unit

    // Grid item shown while the topic's movies are loading
    internal val loadingItem: @Composable LazyGridItemScope.() -> Unit = {
        CatalogGridSkeleton(Modifier, 2)
    }
}

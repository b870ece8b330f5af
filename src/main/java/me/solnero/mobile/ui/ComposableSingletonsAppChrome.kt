/*
 * Holds six parameterless composable lambdas. Each is created once, when the object is first
 * accessed, and is then shared by every caller. Each lambda reads a single value: the default
 * navigation bar elevation, a fixed transparent color, or an entry of the current MaterialTheme
 * color scheme.
 */
package me.solnero.mobile.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, capture-free composable lambdas used by the app chrome.
object ComposableSingletonsAppChrome {
    /**
     * Each composableLambdaInstance call gets its own fixed key, which keeps this lambda apart
     * from its siblings in the object.
     */
    internal val navigationBarElevation: @Composable () -> Unit = composableLambdaInstance(
        key = 449823553,
        tracked = false
    ) @Composable { ->
        NavigationBarDefaults.Elevation
    } as @Composable () -> Unit

    internal val primaryColor: @Composable () -> Unit = composableLambdaInstance(
        key = -79208854,
        tracked = false
    ) @Composable { ->
        MaterialTheme.colorScheme.primary
    } as @Composable () -> Unit

    internal val onSurfaceVariantColor: @Composable () -> Unit = composableLambdaInstance(
        key = -830758007,
        tracked = false
    ) @Composable { ->
        MaterialTheme.colorScheme.onSurfaceVariant
    } as @Composable () -> Unit

    /**
     * Color.Transparent is a constant, so unlike the color-scheme lambdas it does not depend on
     * the surrounding MaterialTheme.
     */
    internal val transparentColor: @Composable () -> Unit = composableLambdaInstance(
        key = -1582307160,
        tracked = false
    ) @Composable { ->
        androidx.compose.ui.graphics.Color.Transparent
    } as @Composable () -> Unit

    /**
     * This is the only value that is changed rather than read as is: the primary container color
     * is copied with alpha 0.96, so it is about 4% see-through.
     */
    internal val primaryContainerColor: @Composable () -> Unit = composableLambdaInstance(
        key = -783690832,
        tracked = false
    ) @Composable { ->
        MaterialTheme.colorScheme.primaryContainer.copy(
            alpha = 0.96f
        )
    } as @Composable () -> Unit

    internal val onSurfaceColor: @Composable () -> Unit = composableLambdaInstance(
        key = 1795051725,
        tracked = false
    ) @Composable { ->
        MaterialTheme.colorScheme.onSurface
    } as @Composable () -> Unit
}

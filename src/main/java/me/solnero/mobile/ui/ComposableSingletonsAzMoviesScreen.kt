/*
 * Holds one composable lambda, created once on first access, that draws a three-row
 * CatalogGridSkeleton as lazy grid item content.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Loading placeholder shown as a grid item while the A-Z catalog loads.
object ComposableSingletonsAzMoviesScreen {
    /**
     * The receiver is LazyGridItemScope, so it fits grid item slots.
     */
    internal val loadingItem: @Composable LazyGridItemScope.() -> Unit =
        {
            CatalogGridSkeleton(rows = 3)
        }
}

/*
 * Holds five composable lambdas, each created once when the object is first accessed and reused
 * afterward. One is a two-column grid skeleton for lazy grid items. The other four are icons for
 * the screen's reload, back, refresh and translate controls.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.primary

// Shared skeleton and icon contents of the bilingual movies screen.
object ComposableSingletonsBilingualMoviesScreen {
    /**
     * Two rows here, against three in the A-Z catalog's skeleton.
     */
    internal val loadingItem: @Composable LazyGridItemScope.() -> Unit =
        {
            CatalogGridSkeleton(rows = 2)
        }

    /**
     * Tinted with the theme's primary color and described as "Tải lại" (reload), so screen readers
     * announce the action.
     */
    internal val reloadIcon: @Composable () -> Unit =
        composableLambdaInstance(-1264135348, false) @Composable { ->
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = "Tải lại",
                tint = primary,
            )
        } as @Composable () -> Unit

    /**
     * White tint and a "Quay lại" (back) description; the auto-mirrored arrow flips in
     * right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit =
        composableLambdaInstance(1307665915, false) @Composable { ->
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Quay lại",
                tint = Color.White,
            )
        } as @Composable () -> Unit

    /**
     * The same refresh glyph as reloadIcon, but white at 72% alpha and described as "Làm mới"
     * (refresh).
     */
    internal val refreshIcon: @Composable () -> Unit =
        composableLambdaInstance(1261034994, false) @Composable { ->
            Icon(
                imageVector = Icons.Outlined.Refresh,
                contentDescription = "Làm mới",
                tint = Color.White.copy(alpha = 0.72f),
            )
        } as @Composable () -> Unit

    /**
     * A decorative translate icon with no content description, drawn in black; the 9 dp padding
     * adds space on every side of the glyph.
     */
    internal val translateIcon: @Composable () -> Unit =
        composableLambdaInstance(588429521, false) @Composable { ->
            Icon(
                imageVector = Icons.Outlined.Translate,
                contentDescription = null,
                tint = Color.Black,
                modifier = Modifier.padding(9.dp),
            )
        } as @Composable () -> Unit
}

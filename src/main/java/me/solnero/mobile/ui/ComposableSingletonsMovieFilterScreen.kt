/*
 * Provides the filter screen's fixed slot contents as fields of one object: a grid loading item, a
 * back icon, a reset-filters icon and the filter button's content. Each lambda is built once when
 * the object initializes and is reused on every read. The receiver types decide where each one can
 * run: the loading item only inside a lazy grid's item block, and the button content only in a
 * RowScope slot.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import me.solnero.mobile.ui.theme.textMuted

internal object ComposableSingletonsMovieFilterScreen {
  val loadingItem: @Composable (LazyGridItemScope.() -> Unit) =
      @Composable {
        // Runs as one grid item, so the two placeholder rows sit inside a single cell of the
        // enclosing lazy grid.
        CatalogGridSkeleton(
            rows = 2,
        )
      }
  val backIcon: @Composable (() -> Unit) =
      @Composable {
        // Like the detail screen's back icon, it uses a fixed white tint instead of a theme color.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Quay lại",
            tint = Color.White,
        )
      }
  val resetFiltersIcon: @Composable (() -> Unit) =
      @Composable {
        // This icon has its own content description, so screen readers announce it. The muted
        // theme color gives it a lower contrast than the white back icon.
        Icon(
            Icons.Outlined.RestartAlt,
            contentDescription = "Xóa bộ lọc",
            tint = textMuted,
        )
      }
  val filterButtonContent: @Composable (RowScope.() -> Unit) =
      @Composable {
        // A null description leaves only the text label for screen readers. The size is fixed at
        // 19 dp rather than using the icon's default size.
        Icon(
            Icons.Outlined.Search,
            null,
            modifier = Modifier.size(19.dp),
        )
        // The 8 dp start padding makes the gap after the icon, where the detail screen's retry
        // content uses a Spacer instead.
        Text(
            "Lọc phim",
            modifier = Modifier.padding(start = 8.dp),
            fontWeight = FontWeight.Bold,
        )
      }
}

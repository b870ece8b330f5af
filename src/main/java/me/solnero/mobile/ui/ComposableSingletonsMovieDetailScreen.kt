/*
 * Holds the movie detail screen's fixed slot contents as fields of one object, so each composable
 * lambda is built once when the object initializes and the same instance is returned on every
 * read.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsMovieDetailScreen {
  val loadingIndicator: @Composable (() -> Unit) = MovieDetailLoadingIndicator
  val errorIcon: @Composable (() -> Unit) = MovieDetailErrorIcon
  val watchButtonContent: @Composable (RowScope.() -> Unit) = MovieDetailWatchButtonContent
  val backIcon: @Composable (() -> Unit) = @Composable {
    // The tint is fixed to white rather than taken from the theme's content color.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Quay lại", tint = Color.White)
  }
  /**
   * The RowScope receiver lets this run as a row slot. The Spacer puts a 6 dp gap between the icon
   * and the label.
   */
  val retryButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    // A null content description keeps screen readers from announcing the icon, so they read only
    // the text label.
    Icon(Icons.Default.Refresh, null)
    Spacer(Modifier.width(6.dp))
    Text("Thử lại")
  }
}

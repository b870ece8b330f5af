/*
 * Supplies the movie requests screen's fixed slot contents from one object: a muted link icon, a
 * loading item and an empty-state item. Both items have LazyItemScope receivers, so they can run
 * only inside a lazy list's item block.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import me.solnero.mobile.ui.theme.textMuted

internal object ComposableSingletonsMovieRequestsScreen {
  val linkIcon: @Composable (() -> Unit) =
      @Composable {
        Icon(
            Icons.Outlined.Link,
            null,
            tint = textMuted,
        )
      }
  /**
   * Fills one list item with four placeholder entries.
   */
  val loadingItem: @Composable (LazyItemScope.() -> Unit) =
      @Composable {
        AccountPageSkeleton(
            count = 4,
        )
      }
  val emptyItem: @Composable (LazyItemScope.() -> Unit) =
      @Composable {
        // Passes a title, a subtitle and the Inbox icon to the shared account empty-state layout.
        AccountEmptyState(
            title = "Chưa có yêu cầu phim",
            subtitle = "Yêu cầu đầu tiên của bạn sẽ được hiển thị tại đây.",
            icon = Icons.Outlined.Inbox,
        )
      }
}

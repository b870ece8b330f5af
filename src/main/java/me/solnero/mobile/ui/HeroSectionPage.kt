/*
 * Draws one card of a wrapping hero carousel: each pager page maps onto a movie by index modulo
 * the list size, and the card's distance from the current scroll position drives its scale, drop,
 * tilt, fade and darkening overlay. Tapping a card passes the movie's slug to the caller.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.math.abs
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.SurfaceSoft
import me.solnero.mobile.ui.theme.TextMuted

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PagerScope.HeroSectionPage(
  page: Int,
  items: List<Movie>,
  pagerState: PagerState,
  onOpenMovie: (String) -> Unit,
) {
  // Pages wrap around the item list
  val realIndex = page.mod(items.size)
  // realIndex is never negative, since mod takes the divisor's sign; an empty items list makes
  // that mod throw.
  val item = items[realIndex]
  // Positive when this page lies left of the current one; the fraction makes it change smoothly
  // while dragging.
  val rawPageOffset = pagerState.currentPage - page + pagerState.currentPageOffsetFraction
  // Clamped so far-off pages keep scale, alpha and rotation in a sane range.
  val pageOffset = rawPageOffset.coerceIn(-2f, 2f)
  val absOffset = abs(pageOffset)
  val shape = RoundedCornerShape(16.dp)
  Box(
    contentAlignment = Alignment.Center,
    modifier =
      Modifier.fillMaxSize()
        .padding(horizontal = 2.dp, vertical = 3.dp)
        .graphicsLayer {
          // Example: currentPage 5, page 6, fraction 0.25 gives offset -0.75, so scale 0.88, drop
          // 18dp, rotation 3.375°, alpha 0.85.
          scaleX = 1f - absOffset * 0.16f
          scaleY = 1f - absOffset * 0.16f
          translationY = absOffset * 24.dp.toPx()
          rotationZ = pageOffset * -4.5f
          alpha = 1f - absOffset * 0.2f
        }
        .shadow(26.dp, shape)
        .clip(shape)
        .background(SurfaceSoft)
        .clickable { onOpenMovie(item.slug) },
  ) {
    // Placeholder icon sits underneath and stays visible until the cropped poster loads over it.
    Icon(Icons.Default.Movie, null, modifier = Modifier.size(40.dp), tint = TextMuted)
    AsyncImage(
      model = runtimeMediaUrl(item.displayPosterUrl),
      contentDescription = item.name,
      modifier = Modifier.fillMaxSize(),
      contentScale = ContentScale.Crop,
    )
    // Overlay only once the card is clearly off-center; its alpha (offset × 0.42) caps at 0.58
    // from about offset 1.38.
    if (absOffset > 0.15f) {
      Box(
        modifier =
          Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = (absOffset * 0.42f).coerceAtMost(0.58f))),
      )
    }
  }
}

/*
 * Draws a featured-movie banner: up to eight movies sit in a looping pager of poster cards over a
 * blurred backdrop, with the centred movie's title, badges, description, buttons and indicator
 * dots below. The pager state drives everything. Its current page, reduced modulo the movie count,
 * picks the movie whose backdrop, text and highlighted dot are shown. A launched effect moves the
 * pager forward every 6.5 seconds unless a scroll is in progress. Tapping a dot animates to the
 * nearest virtual copy of that movie, and private helpers draw the buttons and badges and build
 * badge labels with fallbacks.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textSoft

@Composable
fun HeroSection(
    movies: List<Movie>,
    onOpenMovie: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // With no movies nothing is composed at all, so the pager, the modulo arithmetic and the list
    // indexing below never see a zero count.
    if (movies.isEmpty()) return
    // Only the first eight movies take part, so the pager cycle and the row of dots both span at
    // most eight entries.
    val pageMovies = movies.take(8)
    // Large virtual page count so the pager appears to loop endlessly.
    val cyclePageCount = if (pageMovies.size > 1) 10000 else 1
    // The start page is the middle page rounded down to a multiple of the movie count, so it maps
    // to index 0 and leaves room to scroll both ways; with 3 movies the middle is 5000, 5000 % 3 =
    // 2, so the pager starts at 4998.
    val basePage = if (pageMovies.size > 1) {
        val middlePage = cyclePageCount / 2
        middlePage - (middlePage % pageMovies.size)
    } else {
        0
    }
    val pagerState = rememberPagerState(initialPage = basePage, pageCount = { cyclePageCount })
    val scope = rememberCoroutineScope()
    // Keyed on the movie count, so the auto-advance loop restarts if the count changes and is
    // cancelled when the banner leaves composition; a single movie gets no loop.
    LaunchedEffect(pageMovies.size) {
        if (pageMovies.size < 2) return@LaunchedEffect
        while (true) {
            delay(6500)
            // A tick is skipped while the user is dragging or an animation is running, so
            // auto-advance does not fight a manual scroll.
            if (!pagerState.isScrollInProgress) {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
        }
    }
    // Virtual pages are never negative, so the remainder always falls in 0 until size; page 4999
    // with 3 movies gives index 1.
    val currentIndex = pagerState.currentPage.rem(pageMovies.size)
    val currentMovie = pageMovies[currentIndex]
    // Children stack in order: blurred backdrop, two darkening gradients, the poster pager, the
    // text column and the dots, each placed by fixed top padding inside the 664 dp box.
    Box(modifier.fillMaxWidth().height(664.dp).background(background)) {
        AsyncImage(
            model = runtimeMediaUrl(currentMovie.displayBackdropUrl),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(24.dp).graphicsLayer { alpha = 0.6f },
            contentScale = ContentScale.Crop
        )
        // Darkens towards the bottom so the white text placed lower down stays readable over any
        // backdrop.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0f to background.copy(alpha = 0.28f),
                    0.34f to background.copy(alpha = 0.76f),
                    0.72f to background.copy(alpha = 0.96f),
                    1f to background
                )
            )
        )
        // Fades both side edges into the background while leaving the centre clear.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    listOf(
                        background.copy(alpha = 0.92f),
                        Color.Transparent,
                        background.copy(alpha = 0.92f)
                    )
                )
            )
        )
        BoxWithConstraints(Modifier.fillMaxWidth().padding(top = 112.dp)) {
            val cardWidth = 190.dp
            // The padding centres exactly one 190 dp card; a 390 dp width gives 100 dp on each
            // side, and a screen narrower than the card gets zero padding instead of a negative
            // value.
            val sidePadding = ((maxWidth - cardWidth) / 2).coerceAtLeast(0.dp)
            // Each virtual page maps back to a movie by the same modulo as currentIndex, and two
            // pages beyond the viewport stay composed, so neighbouring cards are ready while
            // scrolling.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().height(286.dp),
                contentPadding = PaddingValues(horizontal = sidePadding),
                pageSize = PageSize.Fixed(cardWidth),
                beyondViewportPageCount = 2,
                pageSpacing = 52.dp,
                pageContent = { page ->
                    val movie = pageMovies[page.rem(pageMovies.size)]
                    HeroFeaturedPoster(
                        movie = movie,
                        onClick = { onOpenMovie(movie.slug) }
                    )
                }
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 28.dp, top = 416.dp, end = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                currentMovie.name.orEmpty(),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                lineHeight = 29.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The original name line appears only when it is non-null and not blank.
            currentMovie.displayOriginName?.takeIf { it.isNotBlank() }?.let { origin ->
                Text(
                    origin,
                    color = Color.White.copy(alpha = 0.66f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            Row(
                modifier = Modifier.padding(top = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                heroBadges(currentMovie).forEach { HeroBadge(it) }
            }
            // Anything between angle brackets is removed with a regex, and the result is trimmed;
            // "<p>Hi</p>" becomes "Hi", and an empty or tag-only text falls back to the fixed
            // promotional sentence.
            val description = currentMovie.content.orEmpty()
                .replace(Regex("<[^>]*>"), "")
                .trim()
                .ifBlank { "Khám phá nội dung nổi bật đang được yêu thích trên Đảo Phim." }
            Text(
                description,
                color = textSoft,
                fontSize = 11.sp,
                lineHeight = 16.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().padding(top = 13.dp)
            )
            Row(
                modifier = Modifier.padding(top = 17.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Both buttons open the same slug, taken from the movie that is centred at
                // composition time.
                HeroPrimaryButton(onClick = { onOpenMovie(currentMovie.slug) })
                HeroOutlineButton(onClick = { onOpenMovie(currentMovie.slug) })
            }
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            // There is one dot per movie. The selected dot is wider and uses the primary colour.
            pageMovies.indices.forEach { index ->
                val isSelected = index == currentIndex
                Box(
                    Modifier
                        .width(if (isSelected) 24.dp else 6.dp)
                        .height(6.dp)
                        .clip(CircleShape)
                        .background(if (isSelected) primary else Color.White.copy(alpha = 0.30f))
                        .clickable {
                            // Jump to the copy of the tapped page closest to the current virtual page.
                            val currentCyclePage = pagerState.currentPage - currentIndex
                            // currentCyclePage is the virtual page of index 0 in the current
                            // cycle; candidates come from the same, previous and next cycles and
                            // are filtered to valid pages. With 3 movies at page 5000 (index 2),
                            // tapping dot 0 gives 4998, 4995 and 5001, and 5001 wins at distance
                            // 1.
                            val candidatePages = listOf(
                                index + currentCyclePage,
                                index + currentCyclePage - pageMovies.size,
                                index + currentCyclePage + pageMovies.size
                            ).filter { it in 0 until cyclePageCount }
                            // If every candidate was filtered out, target is null and the
                            // animation stays on the current page.
                            val target = candidatePages.minByOrNull { kotlin.math.abs(it - pagerState.currentPage) }
                            scope.launch { pagerState.animateScrollToPage(target ?: pagerState.currentPage) }
                        }
                )
            }
        }
    }
}

/**
 * A filled pill with a yellow gradient, a play icon and a label; the whole pill is the click
 * target.
 */
@Composable
private fun HeroPrimaryButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(44.dp)
            .width(124.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.horizontalGradient(listOf(Color(0xFFFFE270), Color(0xFFF2C62E))))
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Default.PlayArrow, null, Modifier.size(17.dp), tint = Color.Black)
        Spacer(Modifier.width(6.dp))
        Text("Xem phim", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * An outlined pill of the same height with an info icon; only a half-transparent border is drawn,
 * with no fill.
 */
@Composable
private fun HeroOutlineButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .height(44.dp)
            .width(112.dp)
            .clip(RoundedCornerShape(28.dp))
            .border(1.dp, Color.White.copy(alpha = 0.50f), RoundedCornerShape(28.dp))
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(Icons.Default.Info, null, Modifier.size(17.dp), tint = Color.White)
        Spacer(Modifier.width(6.dp))
        Text("Thông tin", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Highlighted badges are filled with the primary colour and use black text; all others get a white
 * border and white text on the backdrop.
 */
@Composable
private fun HeroBadge(spec: HeroBadgeSpec) {
    Box(
        modifier = Modifier
            .height(32.dp)
            .clip(RoundedCornerShape(8.dp))
            .let {
                // Exactly one of background or border is applied, chosen by the spec, before the
                // horizontal padding so the fill or border surrounds the padded label.
                if (spec.highlighted) it.background(primary) else it.border(1.25.dp, Color.White.copy(alpha = 0.62f), RoundedCornerShape(8.dp))
            }
            .padding(horizontal = 11.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            spec.label,
            color = if (spec.highlighted) Color.Black else Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Always returns four badges in a fixed order: language, quality, year and running time; quality
 * is the only highlighted one. Missing or blank values fall back to fixed labels, and quality is
 * uppercased.
 */
private fun heroBadges(movie: Movie): List<HeroBadgeSpec> = listOf(
    HeroBadgeSpec(heroLanguageBadge(movie.lang)),
    HeroBadgeSpec(movie.quality?.trim()?.takeIf { it.isNotBlank() }?.uppercase() ?: "FHD", highlighted = true),
    HeroBadgeSpec(movie.year?.toString() ?: "2026"),
    HeroBadgeSpec(movie.time?.trim()?.takeIf { it.isNotBlank() } ?: "50 phút/tập")
)

/**
 * Case-insensitive substring checks run in order and the first match wins; a null value is treated
 * as empty and yields the last label.
 */
private fun heroLanguageBadge(value: String?): String = when {
    value.orEmpty().contains("thuyết", ignoreCase = true) -> "TM"
    value.orEmpty().contains("lồng tiếng", ignoreCase = true) -> "LT"
    else -> "VS"
}

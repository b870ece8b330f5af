/*
 * Renders the saved-favorites account page. It asks the caller to load data whenever the access
 * token changes, then shows one of three things: a loading skeleton, an empty state, or a
 * two-column grid of poster cards. Loading, error and removal state all come from the caller's
 * AccountPagesUiState. User actions go back out through callbacks keyed by movie slug, so this
 * screen keeps no state of its own. A card shows a spinner in place of its close icon while its
 * slug equals removingFavoriteSlug.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import me.solnero.mobile.AccountPagesUiState
import me.solnero.mobile.data.FavoriteEntry
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.surfaceSoft
import me.solnero.mobile.ui.theme.textMuted

/**
 * Stateless screen: onLoad, onRemove and onOpenMovie are expected to update the state passed in,
 * which drives what the next composition shows.
 */
@Composable
fun SolneRoFavoritesScreen(
    accessToken: String,
    state: AccountPagesUiState,
    onLoad: () -> Unit,
    onRemove: (String) -> Unit,
    onOpenMovie: (String) -> Unit,
    onBack: () -> Unit
) {
    // Keyed on accessToken, so onLoad runs once on first composition and again only when the token
    // value changes, not on every recomposition.
    LaunchedEffect(accessToken) {
        onLoad()
    }

    // The system navigation bar inset is added to bottomNavigationContentPadding for the grid's
    // bottom padding, so the last row can scroll clear of both bars.
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
    ) {
        // The count reflects the current list, so it reads 0 while the first load is still in
        // progress.
        AccountPageHeader(
            title = "Yêu thích",
            subtitle = "${state.favorites.size} phim đã lưu",
            onBack = onBack
        )

        // The skeleton appears only when nothing is cached yet; a reload with existing favorites
        // keeps the grid on screen instead of flashing placeholders.
        if (state.favoritesLoading && state.favorites.isEmpty()) {
            AccountPageSkeleton(count = 4, modifier = Modifier.padding(14.dp))
        } else if (state.favorites.isEmpty()) {
            Column(modifier = Modifier.fillMaxSize()) {
                // A non-null error is shown above the empty state rather than replacing it.
                state.favoritesError?.let { AccountFeedback(it, true) }
                AccountEmptyState(
                    title = "Bạn chưa có phim yêu thích nào",
                    subtitle = "Nhấn biểu tượng trái tim ở trang phim để lưu vào đây.",
                    icon = Icons.Outlined.FavoriteBorder
                )
            }
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                // Errors here sit above a populated grid, for example a failed removal while the
                // list is still shown.
                state.favoritesError?.let { AccountFeedback(it, true) }
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 14.dp,
                        end = 14.dp,
                        top = 8.dp,
                        bottom = navBottom + bottomNavigationContentPadding
                    ),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by entry.id, while remove and open callbacks pass
                    // entry.movie.slug; the lazy grid rejects duplicate keys, so ids must be
                    // unique within the list.
                    items(state.favorites, key = { it.id }) { entry ->
                        FavoriteMovieCard(
                            entry = entry,
                            removing = state.removingFavoriteSlug == entry.movie.slug,
                            onRemove = { onRemove(entry.movie.slug) },
                            onOpen = { onOpenMovie(entry.movie.slug) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Poster card with a remove button overlay. Tapping anywhere outside the button opens the movie;
 * the button is disabled while removing is true.
 */
@Composable
private fun FavoriteMovieCard(
    entry: FavoriteEntry,
    removing: Boolean,
    onRemove: () -> Unit,
    onOpen: () -> Unit
) {
    val movie = entry.movie
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 2:3 ratio derives height from width: a 150dp-wide column gives a 225dp-tall poster.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(12.dp))
                .background(surfaceSoft),
            contentAlignment = Alignment.Center
        ) {
            // Drawn before the image in the same Box, so this icon stays visible underneath until
            // the poster paints over it.
            Icon(
                imageVector = Icons.Default.Movie,
                contentDescription = null,
                tint = textMuted
            )
            AsyncImage(
                model = runtimeMediaUrl(movie.displayPosterUrl),
                contentDescription = movie.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The comparison with true treats a null flag the same as false.
            if (movie.songNgu == true) {
                BilingualBadge(modifier = Modifier.align(Alignment.TopStart).padding(7.dp))
            }
            // Remove button — top-right
            Surface(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(7.dp)
                    .size(31.dp)
                    .clickable(enabled = !removing, onClick = onRemove),
                shape = CircleShape,
                color = Color.Black.copy(alpha = 0.68f)
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // The same removing flag disables the click above, so a second tap cannot
                    // start another removal for this card.
                    if (removing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(15.dp),
                            color = Color.White,
                            strokeWidth = 1.5.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Bỏ yêu thích",
                            modifier = Modifier.size(18.dp),
                            tint = Color.White
                        )
                    }
                }
            }
            // Two adjacent labels share one clipped rounded shape at the poster's bottom centre.
            Row(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 7.dp).clip(RoundedCornerShape(5.dp)),
                verticalAlignment = Alignment.Top
            ) {
                // A null or blank episode value falls back to "Full"; for example, " " becomes
                // "Full".
                Text(
                    text = movie.displayEpisode?.takeIf { it.isNotBlank() } ?: "Full",
                    modifier = Modifier.background(Color(0xFF616475)).padding(horizontal = 6.dp, vertical = 3.dp),
                    color = Color.White,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                // A missing or blank quality falls back to "HD".
                Text(
                    text = movie.quality?.takeIf { it.isNotBlank() } ?: "HD",
                    modifier = Modifier.background(primary).padding(horizontal = 6.dp, vertical = 3.dp),
                    color = Color.Black,
                    fontSize = 8.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
        // Long titles are cut to one ellipsized line so cards in the same row keep matching
        // heights.
        Text(
            text = movie.name,
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 12.sp,
            lineHeight = 15.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // A null original name becomes an empty string, but the Text still takes space, so every
        // card keeps the same layout.
        Text(
            text = movie.displayOriginName ?: "",
            modifier = Modifier.padding(top = 3.dp),
            color = textMuted,
            fontSize = 10.sp,
            lineHeight = 13.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/*
 * Draws one catalog entry as a tappable card: a 2:3 poster box with overlay labels, then a
 * one-line title and a one-line secondary name. Box stacks its children in call order, so the
 * fallback icon is drawn first, the loaded image covers it, and the badge and labels sit on top.
 * All content comes from the given Movie, and the card's only output is the onClick callback,
 * which fires when any part of the card is tapped. The caller's modifier is applied before the
 * width fill and click handling.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.surfaceSoft
import me.solnero.mobile.ui.theme.textMuted

@Composable
fun CatalogMovieCard(
    movie: Movie,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.Start
    ) {
        // Height follows from the full width through the 2:3 ratio, so a card 120dp wide gets a
        // poster 180dp tall; clipping before the background means the rounded corners also cut the
        // image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ratio = 2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(surfaceSoft),
            contentAlignment = Alignment.Center
        ) {
            // This icon is decorative, so it has no description; the image drawn over it carries
            // the movie name instead.
            Icon(
                imageVector = Icons.Default.Movie,
                contentDescription = null,
                tint = textMuted
            )
            // Crop fills the whole box and trims the overflow, and wherever the image paints
            // nothing, such as while it is loading, the icon beneath shows through.
            AsyncImage(
                model = runtimeMediaUrl(movie.displayPosterUrl),
                contentDescription = movie.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The explicit comparison with true is needed because songNgu may be null; null and
            // false both hide the badge.
            if (movie.songNgu == true) {
                BilingualBadge(modifier = Modifier.align(Alignment.TopEnd).padding(5.dp))
            }

            // The labels have no shape of their own, so clipping this row rounds the outer corners
            // of the pair.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(5.dp)
                    .clip(RoundedCornerShape(4.dp)),
                verticalAlignment = Alignment.Top
            ) {
                // Null or blank values fall back to "Full", so "  " is shown as "Full".
                val episode = movie.displayEpisode?.takeIf { it.isNotBlank() } ?: "Full"
                Text(
                    text = episode,
                    color = Color.White,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 10.sp,
                    maxLines = 1,
                    modifier = Modifier
                        .background(Color(0xFF5E6070))
                        .padding(vertical = 2.5.dp, horizontal = 5.dp)
                )

                // Same fallback as the episode label: null or "" shows "HD".
                val quality = movie.quality?.takeIf { it.isNotBlank() } ?: "HD"
                Text(
                    text = quality,
                    color = Color.Black,
                    fontSize = 7.5.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 10.sp,
                    maxLines = 1,
                    modifier = Modifier
                        .background(primary)
                        .padding(vertical = 2.5.dp, horizontal = 5.dp)
                )
            }
        }

        // One line with an ellipsis keeps the card's height from growing with long names.
        Text(
            text = movie.name,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 7.dp)
        )
        // Only null falls back to the placeholder text; an empty or blank name is shown as it is,
        // unlike the labels above.
        Text(
            text = movie.displayOriginName ?: "Đang cập nhật",
            color = textMuted,
            fontSize = 9.sp,
            lineHeight = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 2.dp)
        )
    }
}

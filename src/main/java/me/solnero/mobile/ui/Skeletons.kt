/*
 * Draws placeholder shapes for catalog cards, search results, device rows and home hero and
 * sections while content loads. Each screen-level skeleton calls rememberSkeletonBrush once and
 * passes that brush to every SkeletonBlock inside it, so all its blocks shimmer in step. Each
 * block clears its own semantics, and the container applies loadingSkeletonSemantics, so
 * accessibility sees one "Đang tải" node rather than many empty shapes. The hero and section
 * helpers take the brush from their caller, which lets one brush be shared across a whole home
 * placeholder.
 */
package me.solnero.mobile.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.panel
import me.solnero.mobile.ui.theme.surfaceSoft

// Diagonal shimmer gradient whose highlight sweeps continuously across the skeleton.
@Composable
fun rememberSkeletonBrush(): Brush {
    // The transition keeps running while the caller stays in composition, and each frame's offset
    // triggers a redraw of everything that reads the brush.
    val transition = rememberInfiniteTransition(label = "content-skeleton")
    // The offset moves linearly from -700 to 1800 px over 1300 ms. RepeatMode.Restart then jumps
    // it back to -700, so the highlight always re-enters from the left instead of sweeping back.
    val offset by transition.animateFloat(
        initialValue = -700f,
        targetValue = 1800f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1_300, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "content-skeleton-sweep",
    )
    // The gradient spans a 420 by 420 px diagonal ending at (offset, 420). At offset 0 it runs
    // from (-420, 0) to (0, 420), which puts the brighter middle stop near (-210, 210). The
    // default clamp mode paints everything outside that band in surfaceSoft, so most of a block is
    // the base colour, with one lighter stripe moving down-right.
    return Brush.linearGradient(
        colors = listOf(surfaceSoft, panel.copy(alpha = 0.94f), surfaceSoft),
        start = Offset(offset - 420f, 0f),
        end = Offset(offset, 420f),
    )
}

/**
 * mergeDescendants collapses the whole skeleton into one accessibility node. The polite live
 * region asks screen readers to announce it without interrupting current speech.
 */
fun Modifier.loadingSkeletonSemantics(): Modifier =
    semantics(mergeDescendants = true) {
        contentDescription = "Đang tải"
        liveRegion = LiveRegionMode.Polite
    }

@Composable
fun SkeletonBlock(
    brush: Brush,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // Clipping comes before background, so the brush fill follows the rounded or circular shape.
    // The gradient is drawn in each block's own local coordinates, so blocks share timing but not
    // one continuous stripe. The empty clearAndSetSemantics removes each block from the
    // accessibility tree, leaving only the container's description.
    Box(
        modifier = modifier
            .clip(shape)
            .background(brush)
            .clearAndSetSemantics {},
    )
}

@Composable
fun CatalogMovieCardSkeleton(brush: Brush, modifier: Modifier = Modifier) {
    // The poster's height comes from its width at a 2:3 ratio: a 100 dp wide card gets a 150 dp
    // poster. Two shorter text bars follow at 86% and 58% of the card width.
    Column(modifier = modifier.fillMaxWidth()) {
        SkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f),
            shape = RoundedCornerShape(8.dp),
        )
        SkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(0.86f)
                .height(12.dp),
            shape = RoundedCornerShape(4.dp),
        )
        SkeletonBlock(
            brush = brush,
            modifier = Modifier
                .padding(top = 6.dp)
                .fillMaxWidth(0.58f)
                .height(9.dp),
            shape = RoundedCornerShape(4.dp),
        )
    }
}

@Composable
fun CatalogGridSkeleton(modifier: Modifier = Modifier, rows: Int = 2) {
    // One brush is shared by the whole grid, so every card's shimmer moves at the same time.
    val brush = rememberSkeletonBrush()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .loadingSkeletonSemantics(),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        // Each row holds three equally weighted cards. With rows = 0 nothing is drawn, but the
        // empty column still carries the loading semantics.
        repeat(rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Three weighted cards with two 10 dp gaps split the width evenly: a 340 dp row
                // gives each card (340 - 20) / 3, about 106.7 dp.
                repeat(3) {
                    CatalogMovieCardSkeleton(
                        brush = brush,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable
fun SearchResultsSkeleton(modifier: Modifier = Modifier, rows: Int = 4) {
    val brush = rememberSkeletonBrush()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .loadingSkeletonSemantics(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Each result row has a fixed 92 by 128 dp poster. A weighted column takes the rest of the
        // width, so the bar fractions below are measured against that remaining width.
        repeat(rows) {
            Row(modifier = Modifier.fillMaxWidth()) {
                SkeletonBlock(
                    brush = brush,
                    modifier = Modifier.size(width = 92.dp, height = 128.dp),
                    shape = RoundedCornerShape(9.dp),
                )
                // The 15 dp top padding starts the text bars a little below the poster's top edge.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp, top = 15.dp),
                ) {
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.78f)
                            .height(15.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth(0.58f)
                            .height(11.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                    // The corner radius is half the 24 dp height, so both chips render as full
                    // pills.
                    Row(
                        modifier = Modifier.padding(top = 13.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        SkeletonBlock(
                            brush = brush,
                            modifier = Modifier
                                .width(54.dp)
                                .height(24.dp),
                            shape = RoundedCornerShape(12.dp),
                        )
                        SkeletonBlock(
                            brush = brush,
                            modifier = Modifier
                                .width(66.dp)
                                .height(24.dp),
                            shape = RoundedCornerShape(12.dp),
                        )
                    }
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .fillMaxWidth(0.42f)
                            .height(10.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                }
            }
        }
    }
}

@Composable
fun DeviceRowsSkeleton(modifier: Modifier = Modifier, rows: Int = 2) {
    val brush = rememberSkeletonBrush()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .loadingSkeletonSemantics(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Each device row paints a solid surfaceSoft rounded card behind its blocks, with 14 dp
        // inner padding.
        repeat(rows) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        surfaceSoft,
                        RoundedCornerShape(16.dp),
                    )
                    .padding(14.dp),
            ) {
                // The circular icon and the trailing pill keep fixed sizes. The weighted middle
                // column absorbs the remaining width, which pushes the pill to the row's end.
                SkeletonBlock(
                    brush = brush,
                    modifier = Modifier.size(42.dp),
                    shape = CircleShape,
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp, top = 3.dp),
                ) {
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth(0.62f)
                            .height(13.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(0.42f)
                            .height(9.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                }
                // A 15 dp radius on a 30 dp height makes a full pill shape.
                SkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .width(58.dp)
                        .height(30.dp),
                    shape = RoundedCornerShape(15.dp),
                )
            }
        }
    }
}

/** The hero's place while home loads: a centred poster and the title under it. */
@Composable
fun skeletonHeroItem(brush: Brush) {
    // The 112 dp top padding leaves space above the poster.
    Column(Modifier.fillMaxWidth().padding(top = 112.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        SkeletonBlock(brush, Modifier.width(190.dp).height(286.dp), RoundedCornerShape(16.dp))
        SkeletonBlock(brush, Modifier.padding(top = 18.dp).width(220.dp).height(20.dp), RoundedCornerShape(6.dp))
    }
}

/** A section's place while home loads: its title and a row of posters. */
@Composable
fun skeletonSectionItem(brush: Brush) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SkeletonBlock(brush, Modifier.width(160.dp).height(18.dp), RoundedCornerShape(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // These are the same three weighted cards the catalog grid uses. They share the
            // caller's brush with the title bar above.
            repeat(3) { CatalogMovieCardSkeleton(brush, Modifier.weight(1f)) }
        }
    }
}

/*
 * Renders one movie section as a full-screen three-column grid, with a header row that offers back
 * and refresh and a footer that asks for more items. The screen collects the view model's state,
 * tells the view model to show the section whenever its query key changes, and passes section,
 * state, model and callbacks to movieSectionListItems inside the grid scope. The header and footer
 * keep no state of their own: every flag, text and callback they use is passed in by the caller.
 * The footer's effect calls onLoadMore each time its trigger key changes while autoLoad is true.
 */
package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.MovieSectionListViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection
import me.solnero.mobile.data.queryKey
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.surfaceSoft
import me.solnero.mobile.ui.theme.textMuted

@Composable
fun SolneRoMovieSectionListScreen(
    section: MovieSection,
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    viewModel: MovieSectionListViewModel = viewModel(),
) {
    // While this screen is composed, the system back gesture calls onBack instead of the default
    // back handling.
    BackHandler(onBack = onBack)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The status and navigation bar heights become the grid's content padding, so the first and
    // last rows can scroll clear of the system bars instead of resting under them.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navigationBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The effect is keyed on queryKey rather than on the section object, so recomposing with an
    // equal key does not call showSection again. A new key cancels the running effect and starts
    // it again with the new section.
    LaunchedEffect(section.queryKey) { viewModel.showSection(section) }

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize()
            .background(background),
        contentPadding = PaddingValues(
            start = 12.dp,
            top = statusTop,
            end = 12.dp,
            bottom = navigationBottom + bottomNavigationContentPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        movieSectionListItems(
            section = section,
            onBack = onBack,
            model = viewModel,
            state = state,
            onOpenMovie = onOpenMovie,
        )
    }
}

@Composable
internal fun MovieSectionListHeader(
    title: String,
    totalItems: Int,
    refreshing: Boolean,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { backIcon() }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 25.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The count line is left out when totalItems is zero or negative, so the title
                // stands alone in the 64 dp row.
                if (totalItems > 0) {
                    Text(
                        text = "$totalItems phim",
                        color = textMuted,
                        fontSize = 10.sp,
                    )
                }
            }
            // The button is disabled while refreshing, so repeated taps cannot call onRefresh
            // again. During that time the 10 dp padded spinner takes the icon's place in the same
            // button.
            IconButton(onClick = onRefresh, enabled = !refreshing) {
                if (refreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier.padding(10.dp),
                        color = primary,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = Icons.Outlined.Refresh,
                        contentDescription = "Làm mới",
                        tint = Color.White.copy(alpha = 0.72f),
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}

@Composable
fun InfiniteMovieGridFooter(
    loading: Boolean,
    errorMessage: String?,
    autoLoad: Boolean,
    triggerKey: String,
    onLoadMore: () -> Unit,
) {
    // The effect restarts only when triggerKey or autoLoad changes. For example, if the key
    // changes from one page token to the next while autoLoad is true, onLoadMore runs once. If
    // autoLoad is false, nothing runs, and more items come only from a tap on the error box.
    LaunchedEffect(triggerKey, autoLoad) {
        if (autoLoad) {
            onLoadMore()
        }
    }
    // Only when errorMessage is non-null does the box get the soft rounded background and become
    // clickable, so a tap retries through onLoadMore.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(66.dp)
            .then(
                if (errorMessage != null) {
                    Modifier
                        .background(surfaceSoft, RoundedCornerShape(12.dp))
                        .clickable(onClick = onLoadMore)
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        when {
            // Loading is checked before the error, so the spinner shows even when errorMessage is
            // set. The box still stays clickable in that case, because its modifier depends only
            // on errorMessage.
            loading -> {
                CircularProgressIndicator(color = primary, strokeWidth = 2.dp)
            }
            errorMessage != null -> {
                Text(
                    text = errorMessage,
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = primary,
                    fontSize = 11.sp,
                )
            }
            else -> {
                // When the footer is neither loading nor showing an error, it draws a spinner at
                // 0.7 alpha, which sets this state apart from active loading.
                CircularProgressIndicator(color = primary.copy(alpha = 0.7f), strokeWidth = 2.dp)
            }
        }
    }
}

/*
 * Shows one topic's movies in a three-column grid under a header that fills the first row. The
 * screen collects the view model's state and starts a load whenever the slug changes. The grid
 * content builder then draws exactly one of these after the header: a loading item, an error with
 * retry, an empty message or the movie cards.
 */
package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.TopicMoviesUiState
import me.solnero.mobile.TopicMoviesViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.Background

@Composable
fun SolneRoTopicMoviesScreen(
    topicSlug: String,
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    // One view model per topic, keyed by its slug
    viewModel: TopicMoviesViewModel = viewModel(key = "topic-$topicSlug"),
) {
    // While this screen is composed, system back presses go to onBack.
    BackHandler(onBack = onBack)
    // Collection pauses whenever the lifecycle drops below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The bar insets become content padding, so the first and last rows scroll clear of the status
    // and navigation bars.
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // This is keyed on the slug, so it runs on first composition and again only when the slug
    // changes, not on every recomposition.
    LaunchedEffect(topicSlug) {
        viewModel.load(topicSlug)
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier
            .fillMaxSize()
            .background(Background),
        contentPadding = PaddingValues(
            start = 12.dp,
            top = topPadding,
            end = 12.dp,
            bottom = bottomPadding + BottomNavigationContentPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        topicMoviesContent(onBack, state, viewModel, topicSlug, onOpenMovie)
    }
}

private fun LazyGridScope.topicMoviesContent(
    onBack: () -> Unit,
    state: TopicMoviesUiState,
    model: TopicMoviesViewModel,
    topicSlug: String,
    onOpenMovie: (Movie) -> Unit,
) {
    item(span = TopicMoviesFullRowSpan) {
        GlassHeader(onBack)
    }

    when {
        // Loading wins over everything else, so any existing cards are hidden until the load ends.
        state.loading -> item(span = TopicMoviesFullRowSpan, content = ComposableSingletonsTopicMoviesScreen.loadingItem)

        // An error replaces the grid only when nothing is listed. With an error and three items,
        // this check and the next both fail, so the else branch still shows the cards.
        state.errorMessage != null && state.items.isEmpty() -> item(span = TopicMoviesFullRowSpan) {
            GlassErrorState(state.errorMessage, TopicMoviesReloadAction(model, topicSlug))
        }

        // This message needs a loaded topic. With no topic, no error and no items, the else branch
        // adds zero cards, leaving just the header.
        state.topic != null && state.items.isEmpty() -> item(span = TopicMoviesFullRowSpan) {
            GlassMessageState("Chưa có phim trong chủ đề này", "Vui lòng quay lại sau.")
        }

        else -> items(state.items) { movie ->
            CatalogMovieCard(
                movie = movie,
                onClick = { onOpenMovie(movie) },
            )
        }
    }
}

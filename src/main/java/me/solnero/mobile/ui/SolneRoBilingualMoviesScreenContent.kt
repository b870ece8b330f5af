/*
 * Builds the bilingual movies grid from one UI state snapshot. movieContent wraps that state in a
 * new mutableStateOf and passes it, with the callbacks, to a function object. The function
 * object's invoke adds a full-width header and then one of three things: a loading skeleton, an
 * empty or error message, or the movie cards followed by an optional load-more footer. The item
 * composables read the same State and send refresh and loadMore back to the view model.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.solnero.mobile.BilingualMoviesUiState
import me.solnero.mobile.BilingualMoviesViewModel
import me.solnero.mobile.data.Movie

/**
 * Implements (LazyGridScope) -> Unit, so an instance can be applied directly to a grid scope, as
 * movieContent does.
 */
private class SolneRoBilingualMoviesScreenContent(
    private val onBack: () -> Unit,
    private val viewModel: BilingualMoviesViewModel,
    private val stateDelegate: State<BilingualMoviesUiState>,
    private val onOpenMovie: (Movie) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyGrid: LazyGridScope) {
        lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
            BilingualMoviesHeader(
                onBack = onBack,
                viewModel = viewModel,
                stateDelegate = stateDelegate,
            )
        }
        // The skeleton only replaces content on the first load; a reload with items already
        // present falls through and keeps showing them.
        if (stateDelegate.value.loading && stateDelegate.value.items.isEmpty()) {
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) { BilingualMoviesLoadingItem() }
        } else if (stateDelegate.value.items.isEmpty()) {
            // This branch covers both a finished empty result and a failed first load;
            // BilingualMoviesEmpty chooses between them.
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                BilingualMoviesEmpty(
                    viewModel = viewModel,
                    stateDelegate = stateDelegate,
                )
            }
        } else {
            // Captured once so the key and content lambdas index the same list.
            val items = stateDelegate.value.items
            lazyGrid.items(
                count = items.size,
                key = { index -> bilingualMovieKey(items[index]) },
            ) { index ->
                val movie = items[index]
                CatalogMovieCard(movie = movie, onClick = { onOpenMovie(movie) })
            }
            // Show the load-more row while paging is active or a failed page can still be retried.
            if (stateDelegate.value.loadingMore ||
                stateDelegate.value.canLoadMore ||
                (stateDelegate.value.errorMessage != null && stateDelegate.value.pagination.currentPage < stateDelegate.value.pagination.totalPages)
            ) {
                // The key embeds page and item count, so each loaded page gives the footer a new
                // identity. For example, page 2 with 40 items gives "bilingual-more-2-40".
                lazyGrid.item(
                    span = { GridItemSpan(maxLineSpan) },
                    key = "bilingual-more-${stateDelegate.value.pagination.currentPage}-${stateDelegate.value.items.size}",
                ) {
                    BilingualMoviesLoadMore(
                        viewModel = viewModel,
                        stateDelegate = stateDelegate,
                    )
                }
            }
        }
    }
}

/** The screen's grid: header, then loading, empty, or the movies with their load-more row. */
internal fun LazyGridScope.movieContent(
    onBack: () -> Unit,
    model: BilingualMoviesViewModel,
    state: BilingualMoviesUiState,
    onOpenMovie: (Movie) -> Unit,
) = SolneRoBilingualMoviesScreenContent(onBack, model, mutableStateOf(state), onOpenMovie).invoke(this)

/**
 * A blank slug, whether empty or only whitespace, falls back to stableId so every card still gets
 * a grid key.
 */
internal fun bilingualMovieKey(movie: Movie): String = movie.slug.ifBlank { movie.stableId }

@Composable
internal fun BilingualMoviesHeader(onBack: () -> Unit, viewModel: BilingualMoviesViewModel, stateDelegate: State<BilingualMoviesUiState>) {
    BilingualPageHeader(totalItems = stateDelegate.value.pagination.totalItems, onBack = onBack, onRefresh = viewModel::refresh)
}

@Composable
internal fun BilingualMoviesLoadingItem() {
    CatalogGridSkeleton(rows = 2)
}

@Composable
internal fun BilingualMoviesEmpty(viewModel: BilingualMoviesViewModel, stateDelegate: State<BilingualMoviesUiState>) {
    val message = stateDelegate.value.errorMessage
    // An error message wins over the empty notice and offers refresh as its retry.
    if (message != null) GlassErrorState(message, viewModel::refresh) else GlassMessageState("Chưa có phim song ngữ", "Vui lòng quay lại sau.")
}

@Composable
internal fun BilingualMoviesLoadMore(viewModel: BilingualMoviesViewModel, stateDelegate: State<BilingualMoviesUiState>) {
    val state = stateDelegate.value
    // triggerKey changes after each page, using the same page-count pair as the footer key.
    InfiniteMovieGridFooter(
        loading = state.loadingMore,
        errorMessage = state.errorMessage,
        autoLoad = state.canLoadMore,
        triggerKey = "${state.pagination.currentPage}-${state.items.size}",
        onLoadMore = viewModel::loadMore,
    )
}

/** A bilingual movie's poster card with the "Song Ngữ" badge; a tap opens it by slug. */
@Composable
internal fun BilingualMovieCard(movie: Movie, onOpenMovie: (String) -> Unit) {
    Box {
        // Passes only the slug to the callback, whereas the grid passes the whole Movie.
        CatalogMovieCard(movie = movie, onClick = { onOpenMovie(movie.slug) })
        // Drawn after the card inside the Box, so the badge overlays the poster at the Box's
        // default top-start corner.
        BilingualBadge(Modifier.padding(6.dp))
    }
}

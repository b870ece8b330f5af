package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State
import me.solnero.mobile.BilingualMoviesUiState
import me.solnero.mobile.BilingualMoviesViewModel
import me.solnero.mobile.data.Movie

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
        // The spinner row appears only when nothing has loaded yet; a reload with items already
        // present falls through and keeps the cards visible.
        if (stateDelegate.value.loading && stateDelegate.value.items.isEmpty()) {
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) { BilingualMoviesLoadingItem() }
        } else if (stateDelegate.value.items.isEmpty()) {
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                BilingualMoviesEmpty(
                    viewModel = viewModel,
                    stateDelegate = stateDelegate,
                )
            }
        } else {
            // Read once so the count, key and item lambdas index the same list.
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
                // The key changes with page and item count, so each appended page gives this row a
                // fresh identity instead of reusing its earlier state.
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

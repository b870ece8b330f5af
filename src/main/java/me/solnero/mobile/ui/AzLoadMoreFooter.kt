/*
 * Draws the grid's load-more footer from the current UI state and wires it to the view model's
 * paging call.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import me.solnero.mobile.AzMoviesUiState
import me.solnero.mobile.AzMoviesViewModel

@Composable
private fun LazyGridItemScope.AzMoviesLoadMoreFooter(viewModel: AzMoviesViewModel, state: State<AzMoviesUiState>) {
    // Combines selection, page and item count, for example "ALL:2:40", so the key changes whenever
    // any of the three changes.
    val footerKey = "${state.value.selectedKey}:${state.value.pagination.currentPage}:${state.value.items.size}"
    // Loading more is offered only when more pages exist and no error message is set.
    InfiniteMovieGridFooter(
        state.value.loadingMore,
        state.value.errorMessage,
        state.value.canLoadMore && state.value.errorMessage == null,
        footerKey,
        viewModel::loadMore
    )
}

/*
 * Fills the movie filter lazy grid from state.value each time it is invoked. A full-width header
 * and a message row come first, then one body: a spinner during the first load, a single
 * full-width text when items is empty, or one CatalogMovieCard per movie followed, when more pages
 * may follow, by a full-width load-more footer. viewModel goes to the header and the footer.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.solnero.mobile.MovieFilterUiState
import me.solnero.mobile.MovieFilterViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.textMuted

private class SolneRoMovieFilterGridContent(
    private val onBack: () -> Unit,
    private val viewModel: MovieFilterViewModel,
    private val state: State<MovieFilterUiState>,
    private val onOpenMovie: (Movie) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // The header spans every column, so it sits alone on its row above the grid.
        scope.item(
            span = { GridItemSpan(this.maxLineSpan) },
            content = {
                headerContent(
                    onBack,
                    viewModel,
                    state
                )
            }
        )
        // The message row is always added, full width, before whichever body follows.
        scope.item(
            span = { GridItemSpan(this.maxLineSpan) },
            content = {
                messageContent(state)
            }
        )
        // The spinner shows only while the first load has no items yet; once items exist, the list
        // stays visible during loading.
        if (state.value.loading && state.value.items.isEmpty()) {
            scope.item(
                span = { GridItemSpan(this.maxLineSpan) },
                content = {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 60.dp))
                }
            )
        } else if (state.value.items.isEmpty()) {
            // An empty result shows errorMessage if it is set, otherwise the fixed no-match text,
            // so a failed first load and an empty filter share this row.
            scope.item(
                span = { GridItemSpan(this.maxLineSpan) },
                key = null,
                content = {
                    Text(
                        text = state.value.errorMessage ?: "Không tìm thấy phim phù hợp với bộ lọc.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp)
                            .padding(top = 60.dp),
                        color = textMuted,
                        fontSize = 13.sp,
                    )
                }
            )
        } else {
            // Captured once, so the key and content lambdas index the same list.
            val items = state.value.items
            // Keys use stableId, so each card keeps its identity when pages are appended.
            scope.items(
                count = items.size,
                key = { index -> items[index].stableId },
                contentType = { null },
                itemContent = { index ->
                    val movie = items[index]
                    CatalogMovieCard(
                        movie = movie,
                        onClick = {
                            onOpenMovie(movie)
                        },
                    )
                },
            )
            // Footer row shown while more pages can still be loaded or retried
            if (state.value.loadingMore || state.value.canLoadMore || (state.value.errorMessage != null && state.value.pagination.currentPage < state.value.pagination.totalPages)) {
                // The key includes the page number and item count, so the footer becomes a new
                // item after each append: for example, page 2 with 40 items gives
                // filter-more-2-40.
                scope.item(
                    key = "filter-more-${state.value.pagination.currentPage}-${state.value.items.size}",
                    span = {
                        GridItemSpan(this.maxLineSpan)
                    },
                    contentType = null,
                    content = {
                        filterMoreContent(
                            viewModel,
                            state
                        )
                    },
                )
            }
        }
    }
}

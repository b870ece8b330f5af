/*
 * Builds the lazy-grid rows for one movie section screen. It adds a full-width header, then one of
 * three things: a skeleton while the first page loads, an empty or error message, or one card per
 * movie followed by a paging footer. movieSectionListItems wraps the given UI state snapshot in a
 * State and passes it to MovieSectionListContent, whose invoke adds the rows. The composable
 * helpers read that same State through listUiState and send refresh and load-more requests back to
 * the view model.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import me.solnero.mobile.MovieSectionListUiState
import me.solnero.mobile.MovieSectionListViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection

/**
 * Implements the grid-building function type, so an instance can be invoked on any LazyGridScope.
 * Every branch reads the single State it was given.
 */
private class MovieSectionListContent(
    private val section: MovieSection,
    private val onBack: () -> Unit,
    private val viewModel: MovieSectionListViewModel,
    private val stateDelegate: State<MovieSectionListUiState>,
    private val onOpenMovie: (Movie) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        scope.item(
            key = "section-header",
            span = listHeaderSpan,
        ) {
            sectionHeader(section, onBack, viewModel, stateDelegate)
        }

        // The skeleton appears only before any movie is loaded. If items already exist, a loading
        // flag falls through to the movie rows, so they stay on screen during a reload.
        if (listUiState(stateDelegate).loading && listUiState(stateDelegate).items.isEmpty()) {
            scope.item(
                key = "section-loading",
                span = listLoadingSpan,
            ) {
                listLoadingPlaceholder()
            }
        } else if (listUiState(stateDelegate).items.isEmpty()) {
            scope.item(
                key = "section-empty",
                span = listEmptySpan,
            ) {
                listEmptyContent(viewModel, stateDelegate)
            }
        } else {
            val items = listUiState(stateDelegate).items
            // Keys come from movieKey, so each card keeps its identity as pages are appended. The
            // grid expects every key to be unique, so two movies with the same slug would clash.
            scope.items(
                count = items.size,
                key = { index -> items[index].movieKey() },
            ) { index ->
                val movie = items[index]
                CatalogMovieCard(
                    movie = movie,
                    onClick = { onOpenMovie(movie) },
                )
            }

            // Footer row while more pages are loading, available, or failed to load
            if (
                listUiState(stateDelegate).loadingMore ||
                listUiState(stateDelegate).canLoadMore ||
                (listUiState(stateDelegate).errorMessage != null && listUiState(stateDelegate).pagination.currentPage < listUiState(stateDelegate).pagination.totalPages)
            ) {
                // The key changes whenever the page or item count changes. For example, page 2
                // with 40 items gives "section-more-2-40". A new key makes the footer a fresh item
                // after each load.
                scope.item(
                    key = "section-more-" + listUiState(stateDelegate).pagination.currentPage + "-" + listUiState(stateDelegate).items.size,
                    span = listMoreSpan,
                ) {
                    listMoreContent(viewModel, stateDelegate)
                }
            }
        }
    }
}

/**
 * maxLineSpan is the number of columns in a grid line, so rows using this span fill the whole
 * width whatever the column count.
 */
private val fullLine: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
internal val listHeaderSpan = fullLine
internal val listLoadingSpan = fullLine
internal val listEmptySpan = fullLine
internal val listMoreSpan = fullLine

internal fun listUiState(state: State<MovieSectionListUiState>): MovieSectionListUiState = state.value

/**
 * Uses the slug when it has non-whitespace text. A blank slug, such as "" or "  ", falls back to
 * stableId.
 */
internal fun Movie.movieKey(): String = slug.ifBlank { stableId }

/** The screen's list: the section's header, then its loading, empty or movie rows. */
internal fun LazyGridScope.movieSectionListItems(
    section: MovieSection,
    onBack: () -> Unit,
    model: MovieSectionListViewModel,
    state: MovieSectionListUiState,
    onOpenMovie: (Movie) -> Unit,
) = MovieSectionListContent(section, onBack, model, mutableStateOf(state), onOpenMovie).invoke(this)

@Composable
internal fun sectionHeader(
    section: MovieSection,
    onBack: () -> Unit,
    viewModel: MovieSectionListViewModel,
    state: State<MovieSectionListUiState>,
) {
    // The heading from the state wins, and the section's own heading is used only when that one is
    // blank. The refresh action goes straight to the view model.
    MovieSectionListHeader(
        title = listUiState(state).heading.ifBlank { section.heading },
        totalItems = listUiState(state).pagination.totalItems,
        refreshing = listUiState(state).refreshing,
        onBack = onBack,
        onRefresh = viewModel::refresh,
    )
}

@Composable
internal fun listLoadingPlaceholder() {
    CatalogGridSkeleton(rows = 3)
}

@Composable
internal fun listEmptyContent(viewModel: MovieSectionListViewModel, state: State<MovieSectionListUiState>) {
    val message = listUiState(state).errorMessage
    // An error message takes precedence over the plain empty notice, and its retry action reruns
    // refresh.
    if (message != null) GlassErrorState(message, viewModel::refresh) else GlassMessageState("Chưa có phim", "Danh sách này chưa có phim nào.")
}

@Composable
internal fun listMoreContent(viewModel: MovieSectionListViewModel, state: State<MovieSectionListUiState>) {
    val current = listUiState(state)
    // triggerKey follows the same page-and-count scheme as the footer item key, so it changes
    // after each loaded page. autoLoad is on only while canLoadMore is true.
    InfiniteMovieGridFooter(
        loading = current.loadingMore,
        errorMessage = current.errorMessage,
        autoLoad = current.canLoadMore,
        triggerKey = "${current.pagination.currentPage}-${current.items.size}",
        onLoadMore = viewModel::loadMore,
    )
}

@Composable
internal fun backIcon() {
    // The white tint and the content description are fixed here, so every caller gets the same
    // accessible back arrow.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Quay lại", tint = Color.White)
}

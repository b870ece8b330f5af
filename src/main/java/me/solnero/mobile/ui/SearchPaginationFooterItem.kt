package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import me.solnero.mobile.SearchUiState
import me.solnero.mobile.SearchViewModel

// Content of the footer item at the end of the search result list.
private fun SearchPaginationFooterItem(searchViewModel: SearchViewModel, state: State<SearchUiState>): @Composable LazyItemScope.() -> Unit = {
            SearchPaginationFooter(
                state = state.value,
                onLoadMore = { searchViewModel.loadMore() },
                onRetry = { searchViewModel.retry() }
            )
        }

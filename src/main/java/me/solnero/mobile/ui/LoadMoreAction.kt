/*
 * Wraps a single call that asks the search view model to load more results.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.SearchViewModel

private fun LoadMoreAction(searchViewModel: SearchViewModel) {
                searchViewModel.loadMore()
            }

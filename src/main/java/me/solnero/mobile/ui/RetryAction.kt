/*
 * Wraps a single call that asks the search view model to retry.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.SearchViewModel

private fun RetryAction(searchViewModel: SearchViewModel) {
                searchViewModel.retry()
            }

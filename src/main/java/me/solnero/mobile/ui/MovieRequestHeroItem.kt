/*
 * Wraps MovieRequestHero as a lazy list item and passes it the number of movie requests held in
 * state.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.AccountPagesUiState

internal class MovieRequestHeroItem(private val state: AccountPagesUiState) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        MovieRequestHero(state.movieRequests.size)
    }
}

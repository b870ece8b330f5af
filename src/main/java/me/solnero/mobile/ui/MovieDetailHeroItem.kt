/*
 * Shows the detail hero as a lazy list item, turning the held state holders and callbacks into the
 * values and handlers DetailHero expects. The expanded and favorite flags are read from their
 * MutableState during composition, so changes to them recompose this item. The toggle handlers
 * write back to those same states.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieDetail
import me.solnero.mobile.data.MovieEpisode
import me.solnero.mobile.data.MovieServer

internal class MovieDetailHeroItem(
    private val movie: MovieDetail,
    private val content: String,
    private val showFullContent: MutableState<Boolean>,
    private val authUser: AuthUser?,
    private val onLoginRequired: () -> Unit,
    private val favorite: MutableState<Boolean>,
    private val primaryEpisode: MovieEpisode,
    private val canResume: Boolean,
    private val onBack: () -> Unit,
    private val onWatch: (MovieDetail, MovieEpisode, String?) -> Unit,
    private val primaryServer: MovieServer?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val expanded = showFullContent.value
        val toggleContent = remember(showFullContent) { ToggleShowFullContent(showFullContent) }
        val isFavorite = favorite.value
        // Favorite toggling goes through ToggleFavorite, which calls onLoginRequired instead of
        // flipping the flag when authUser is null.
        val toggleFavorite = remember(authUser, onLoginRequired, favorite) {
            ToggleFavorite(authUser, onLoginRequired, favorite)
        }
        DetailHero(
            movie = movie,
            content = content,
            expanded = expanded,
            onToggleContent = toggleContent,
            favorite = isFavorite,
            onToggleFavorite = toggleFavorite,
            primaryEpisode = primaryEpisode,
            canResume = canResume,
            watchPrimaryAction = WatchPrimary(onWatch, movie, primaryEpisode, primaryServer),
            onBack = onBack,
        )
    }
}

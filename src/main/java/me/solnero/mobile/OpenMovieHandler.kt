/*
 * Moves to the detail screen for a movie slug by writing to Compose states shared with the caller.
 * It records where to return to, what was selected and an analytics title, and clears any episode
 * selection.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.Movie

class OpenMovieHandler(
    private val localMovies: List<Movie>,
    private val currentScreen: MutableState<String>,
    private val detailReturnScreen: MutableState<String>,
    private val selectedMovieSlug: MutableState<String>,
    private val selectedMovieAnalyticsTitle: MutableState<String>,
    private val selectedEpisodeSlug: MutableState<String>,
    private val selectedEpisodeAnalyticsTitle: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(slug: String) {
        // Opening a movie from the detail or watch screen keeps the earlier return screen, so
        // going back does not land on detail or watch.
        if (currentScreen.value != "detail" && currentScreen.value != "watch") {
            detailReturnScreen.value = currentScreen.value
        }
        selectedMovieSlug.value = slug
        // The title is empty when no local movie has this slug. If several share it, the first one
        // wins.
        selectedMovieAnalyticsTitle.value = localMovies.firstOrNull { it.slug == slug }?.name.orEmpty()
        // Clears the previous episode so the new detail screen starts with none selected.
        selectedEpisodeSlug.value = ""
        selectedEpisodeAnalyticsTitle.value = ""
        currentScreen.value = "detail"
    }
}

/*
 * Renders the weekly hot section from hero movies followed by latest movies, and its see-all
 * action opens a ranked, hot-flagged section.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.HomePayload
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieSection

internal class WeeklyHotItem(
    private val payload: HomePayload,
    private val onOpenMovie: (String) -> Unit,
    private val onOpenSection: (MovieSection) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Plain concatenation keeps repeats, so a movie in both lists appears twice here.
        val list: List<Movie> = payload.heroMovies + payload.latestMovies
        WeeklyHotSection(list, onOpenMovie) {
            // The opened section drops repeated slugs and keeps the first copy of each, so [a, b]
            // plus [b, c] becomes [a, b, c].
            onOpenSection(
                MovieSection(
                    heading = "Phim Hot Tuần",
                    sliderUi = "rankedSkew",
                    items = list.distinctBy { it.slug },
                    // The hot movies, as the site lists them, fill the pages after these.
                    isHot = true
                )
            )
        }
    }
}

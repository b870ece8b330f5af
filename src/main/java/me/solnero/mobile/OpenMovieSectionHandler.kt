/*
 * Opens the section-list screen for a chosen movie section. It stores the section, copies its
 * heading into a separate state, and only then switches the current screen.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import me.solnero.mobile.data.MovieSection

class OpenMovieSectionHandler(
    private val selectedMovieSection: MutableState<MovieSection?>,
    private val selectedSectionHeading: MutableState<String>,
    private val currentScreen: MutableState<String>,
) : (MovieSection) -> Unit {
    override operator fun invoke(section: MovieSection) {
        selectedMovieSection.value = section
        selectedSectionHeading.value = section.heading
        currentScreen.value = "section-list"
    }
}

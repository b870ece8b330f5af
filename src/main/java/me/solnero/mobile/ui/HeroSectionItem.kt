/*
 * Shows the payload's hero movies as one lazy-list item and passes onOpenMovie to the hero section
 * for movie taps.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.solnero.mobile.data.HomePayload

internal class HeroSectionItem(
    private val payload: HomePayload,
    private val onOpenMovie: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        HeroSection(payload.heroMovies, onOpenMovie)
    }
}

/*
 * Callback that stores each new query string into the shared episodeQuery state.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class EpisodeQueryChanged(private val episodeQuery: MutableState<String>) : (String) -> Unit {
    override fun invoke(query: String) {
        episodeQuery.value = query
    }
}

/*
 * Each call creates a new state holding an empty episode search query.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EpisodeQueryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

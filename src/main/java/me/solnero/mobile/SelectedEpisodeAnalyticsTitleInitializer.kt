/*
 * Each call returns a new, separate mutable string state whose initial value is empty.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedEpisodeAnalyticsTitleInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

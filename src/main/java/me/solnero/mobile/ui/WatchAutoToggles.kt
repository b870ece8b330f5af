/*
 * Lays out a full-width row of Auto Next and Auto Play toggles, faded by contentAlpha. Each toggle
 * shows its state's current value and writes changes straight back to that MutableState.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Composable
internal fun WatchAutoToggles(contentAlpha: Float, autoNext: MutableState<Boolean>, autoPlay: MutableState<Boolean>) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp).alpha(contentAlpha),
    horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top,
  ) {
    // remember keyed on the state object keeps one setter lambda per holder across recompositions,
    // so WatchToggle gets the same callback unless a different holder is passed.
    WatchToggle("Auto Next", value = autoNext.value, onValueChange = remember(autoNext) { { value: Boolean -> autoNext.value = value } })
    WatchToggle("Auto Play", value = autoPlay.value, onValueChange = remember(autoPlay) { { value: Boolean -> autoPlay.value = value } })
  }
}

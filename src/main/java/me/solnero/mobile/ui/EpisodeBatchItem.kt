/*
 * Draws one clickable batch chip in a lazy list. Index i picks the batch from items, and the chip
 * is highlighted when i equals safeBatch. A click runs an EpisodeBatchSelect built for i and the
 * shared selectedBatch state.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import me.solnero.mobile.ui.theme.border

internal class EpisodeBatchItem(
    private val items: List<EpisodeBatch>,
    private val safeBatch: Int,
    private val selectedBatch: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val batch = items[i]
        // The highlight compares against the constructor's safeBatch, not a read of
        // selectedBatch.value.
        val selected = i == safeBatch
        // Keyed on the state object and index, so the click handler is rebuilt when either
        // changes.
        val selectBatch = remember(selectedBatch, i) { EpisodeBatchSelect(i, selectedBatch) }
        Surface(
            onClick = selectBatch,
            shape = RoundedCornerShape(7.dp),
            color = if (selected) DetailBrightGreen else DetailPanel,
            border = BorderStroke(1.dp, if (selected) DetailBrightGreen else border),
        ) {
            EpisodeBatchLabel(batch = batch, selected = selected)
        }
    }
}
